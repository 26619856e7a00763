// Stand-in for B4A's anywheresoftware.b4a.BA (the B4A host, in no registry): the host object a
// B4A library method receives, holding the app's Context, and the annotations B4A reads from a
// library's classes.
package anywheresoftware.b4a;

import android.content.Context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class BA {
    public Context context;

    /**
     * The library version B4A shows.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Version {
        float value();
    }

    /**
     * The name a class has in B4A code.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ShortName {
        String value();
    }
}
