/*
 * Wraps a Guice module, installs it, then reads the @Binders annotation on that module's class and
 * adds each listed binding, either through a provider class or linked to a class.
 */
package cool.taomu.box.ioc;

import com.google.inject.AbstractModule;
import com.google.inject.Module;

import cool.taomu.box.ioc.ann.Binder;
import cool.taomu.box.ioc.ann.Binders;

/**
 * Installs a module and adds the bindings of its @Binders.
 */
@SuppressWarnings("all")
public class BindersModule extends AbstractModule {

	private final Module module;

	public BindersModule(final Module module) {
		this.module = module;
	}

	@Override
	protected void configure() {
		this.install(this.module);
		// The wrapped module's class must carry @Binders; otherwise getAnnotation returns null and
		// configure throws.
		for (final Binder it : this.module.getClass().getAnnotation(Binders.class).value()) {
			if (it.provider()) {
				this.bind((Class) it.bind()).toProvider((Class) it.to());
			} else {
				this.bind((Class) it.bind()).to((Class) it.to());
			}
		}
	}
}
