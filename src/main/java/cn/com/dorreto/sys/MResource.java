/*
 * Resolves a resource id by type and name in the app's package; 0 if absent.
 */
package cn.com.dorreto.sys;

import android.content.Context;

/**
 * 按名称取资源id
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}
}
