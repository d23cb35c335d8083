/*
 * Builds the server's Guice wiring and starts it. TomcatDefaultModule's @Binders bindings are
 * combined with a named "host" string, and main asks the injector for a TomcatServer.
 */
package cool.taomu.box.tomcat;

import com.google.inject.Guice;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;

import cool.taomu.box.ioc.BindersModule;
import cool.taomu.box.tomcat.config.TomcatDefaultModule;

@SuppressWarnings("all")
public class TomcatMain {

	/**
	 * TomcatDefaultModule with its @Binders, and the "host" binding it leaves to its caller.
	 */
	public static Module module(final String host) {
		return Modules.combine(new BindersModule(new TomcatDefaultModule()),
				binder -> binder.bind(String.class).annotatedWith(Names.named("host")).toInstance(host));
	}

	public static void main(final String[] args) {
		// Only the first argument is read; with none, the host is "localhost".
		final String host = args.length > 0 ? args[0] : "localhost";
		Guice.createInjector(module(host)).getInstance(TomcatServer.class).start();
	}
}
