package tw.com.brivetro.ezbuy.cn;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test environment only: Robolectric gives activity resources the JVM's class loader, which here
 * also holds the plain android-all jar, so framework drawables named by class (the progress
 * spinner's) came back as foreign classes. They are loaded beside Drawable instead.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws Exception {
        return Drawable.class.getClassLoader().loadClass(className).asSubclass(Drawable.class)
                .getDeclaredConstructor().newInstance();
    }
}
