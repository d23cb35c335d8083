package cool.taomu.box.ioc.ann;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One Guice binding of a module: bind to the class "to", or to the provider class "to" when
 * provider is true.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Binder {

	public Class<?> bind();

	public Class<?> to();

	/**
	 * When true, "to" names a Provider class whose get yields the bound type.
	 */
	public boolean provider() default false;
}
