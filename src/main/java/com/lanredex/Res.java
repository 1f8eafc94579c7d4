/*
 * Looks up app resources by name at run time instead of through compiled R constants. Most methods
 * call Resources.getIdentifier with a fixed resource type and the app's own package name, which
 * returns 0 when nothing matches. Styleable entries are int arrays, which getIdentifier cannot
 * return, so they go through reflection on the R class instead. getMetaData reads manifest
 * meta-data, and regTypeText maps login type codes to localized labels.
 */
package com.lanredex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Res {

    /**
     * Returns empty text on a null context, manager or info, a missing key, or any exception; a
     * manifest without meta-data gives a null Bundle, whose get throws and is caught, also giving
     * empty text.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            return "";
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    return "";
                }
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo == null) {
                    return "";
                }
                Object value = applicationInfo.metaData.get(key);
                if (value == null) {
                    return "";
                }
                return value.toString();


            } catch (Exception e) {
                return "";
            }

        }
    }

    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int Id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // The 0 check comes before context.getString, which would throw for an unknown id.
        int id = Res.string(context, name);
        if (id == 0)
            return "";

        return context.getString(id);
    }

    public static int string(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int drawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int raw(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int color(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int style(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int anim(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }


    /**
     * Generic form that takes the resource type as text, such as "dimen".
     */
    public static int get(Context context, String name, String ObjType) {
        return context.getResources().getIdentifier(name, ObjType, context.getPackageName());
    }

    public static int attr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int[] styleable(Context context, String name) {
        // Resolves to the private get overload by its parameter types, not to the public one
        // above.
        return Res.get(name, "styleable", context.getPackageName());
    }

    private static int[] get(String name, String ObjType, String packageName) {

        try {
            Class<?> objClass = null;
            // Nested classes of R have binary names like pkg.R$styleable, so the part after '$' is
            // the resource type being matched.
            Class<?>[] classs = Class.forName(packageName + ".R").getClasses();
            for (int i = 0; i < classs.length; i++) {
                Class<?> cls = classs[i];
                String[] strs = cls.getName().split("\\$");
                if (strs.length < 2) continue;
                if (strs[1].equals(ObjType)) {
                    objClass = cls;
                    break;
                }
            }
            int[] styleable = null;
            if (objClass != null) {
                java.lang.reflect.Field field = objClass.getField(name);
                // The field is static, so the object passed to get is ignored; the method returns
                // null when no class or field matches or anything throws.
                styleable = (int[]) field.get(name);
            }
            return styleable;
        } catch (Exception localException) {
        }
        return null;
    }

    /**
     * Codes 1, 1001, 1003 and 1007 match ENUserType indexes, and 1000 has no enum constant; any
     * other code returns the literal "unknown" without consulting resources.
     */
    public static String regTypeText(Context context, int ttype) {
        switch (ttype) {
            case 1000:
                return context.getString(Res.string(context, "regtype1000"));

            case 1001:
                return context.getString(Res.string(context, "regtype1001"));
            case 1003:
                return context.getString(Res.string(context, "regtype1003"));
            case 1:
                return context.getString(Res.string(context, "regtype1"));
            case 1007:
                return context.getString(Res.string(context, "regtype1007"));
            default:
                return "unknown";
        }
    }
}
