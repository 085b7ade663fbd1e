package br.com.bratevan.cbu2015;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix for Robolectric: appcompat 23.2.1's TintResources makes its Resources with the public
 * constructor, whose class loader is the system's: on a device the framework's, here the JVM's,
 * outside Robolectric's sandbox. Drawables of the framework's internal classes (the spinning
 * ProgressBar's) then fail to inflate in an AppCompatActivity. The inflater takes the sandbox's.
 */
@Implements(value = DrawableInflater.class, isInAndroidSdk = false)
public class ShadowDrawableInflater {

    @RealObject
    private DrawableInflater real;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        Shadow.invokeConstructor(DrawableInflater.class, real, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
