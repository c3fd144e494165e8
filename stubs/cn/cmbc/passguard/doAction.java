// Stand-in for the secure keyboard SDK's callback type (the SDK is served by no registry).
package cn.cmbc.passguard;

public interface doAction {
	void doActionFunction();
}
