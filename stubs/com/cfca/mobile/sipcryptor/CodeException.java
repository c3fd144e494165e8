// Stand-in for the secure keyboard SDK's exception (the SDK is served by no registry).
package com.cfca.mobile.sipcryptor;

public class CodeException extends Exception {
}
