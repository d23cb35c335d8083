/*
 * Guice module with default bindings: the int named "port" is bound to 8080, and the Binders
 * annotation lists provider classes for the Servlet and ITomcatFilter interfaces.
 */
package cool.taomu.box.tomcat.config;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import cool.taomu.box.ioc.ann.Binder;
import cool.taomu.box.ioc.ann.Binders;
import cool.taomu.box.tomcat.ITomcatFilter;

import javax.servlet.Servlet;

@SuppressWarnings("all")
@Binders({
	@Binder(bind=Servlet.class,to=TomcatDefaultHttpServletProvider.class,provider=true),
	@Binder(bind=ITomcatFilter.class,to=TomcatDefaultFilterProvider.class,provider=true)
})
public class TomcatDefaultModule extends AbstractModule {

	@Override
	protected void configure() {
		binder().bind(int.class).annotatedWith(Names.named("port")).toInstance(8080);
	}
}
