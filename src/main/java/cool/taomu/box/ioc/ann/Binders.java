package cool.taomu.box.ioc.ann;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The bindings that BindersModule adds for the module class it annotates.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Binders {

	/**
	 * Read at runtime by BindersModule; an empty array adds no bindings.
	 */
	public Binder[] value();
}
