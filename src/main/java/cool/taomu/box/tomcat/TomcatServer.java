/*
 * Runs an embedded Tomcat on the injected host and port, with a single root context whose document
 * base is the JVM temp directory. start builds the server and registers a shutdown hook that stops
 * and destroys it. It then adds the injected filters and listeners through addFilter and adds the
 * injected servlet. Finally it starts Tomcat and blocks in the server's await loop. Any failure is
 * rethrown unchecked via sneakyThrow.
 */
package cool.taomu.box.tomcat;

import com.google.inject.name.Named;

import java.io.File;
import java.util.EventListener;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.servlet.Servlet;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public class TomcatServer implements ITomcatServer {

	private final Logger LOG = LoggerFactory.getLogger(TomcatServer.class);
	
	@Inject
	private Servlet servlet;

	@Inject
	private ITomcatFilter ifilter;

	@Inject
	@Named("port")
	private int port;

	@Inject
	@Named("host")
	private String host;

	public void start() {
		try {
			var tmpDir = System.getProperty("java.io.tmpdir");
			var base = new File(tmpDir);
			var tomcat = new Tomcat();
			var runtime = Runtime.getRuntime();
			// The hook captures this tomcat instance so a JVM exit stops and destroys it; a
			// LifecycleException there is only printed, since a shutdown hook has no caller to
			// propagate it to.
			Runnable destroyTask = () -> {
				try {
					tomcat.stop();
					tomcat.destroy();
				} catch (LifecycleException e) {
					e.printStackTrace();
				}
			};
			var hook = new Thread(destroyTask);
			runtime.addShutdownHook(hook);
			tomcat.setHostname(host);
			tomcat.setPort(port);
			// creates the default connector as a side effect
			tomcat.getConnector();
			
			var ctx = tomcat.addContext("/", base.getAbsolutePath());
			// Filters and listeners are added before tomcat.start, so they are already on the
			// context when it initialises.
			this.addFilter(ctx);
			var wrapper = Tomcat.addServlet(ctx, "base", servlet);
			// Load-on-startup is read while the context starts, so it is set before start.
			wrapper.setLoadOnStartup(1);
			tomcat.start();
			// The "/" mapping is set after start; the servlet catches every path not matched by
			// another mapping.
			wrapper.addMapping("/");
			// Blocks the calling thread until the server receives its shutdown command, so start
			// does not return while Tomcat is running.
			tomcat.getServer().await();
		} catch (Throwable ex) {
			throw Exceptions.sneakyThrow(ex);
		}
	}

	/**
	 * Each of the three lists is treated as empty when null, and null elements are skipped, so a
	 * provider may return null or partly null lists. Definitions are added before mappings, and
	 * listeners are registered by class name rather than as instances.
	 */
	protected void addFilter(Context ctx) {
		if (ifilter != null) {
			final Consumer<FilterDef> addFilterDef = ((FilterDef it) -> {
				LOG.info("Filter def :{}",it.getFilterName());
				ctx.addFilterDef(it);
			});
			
			IterableExtensions.<FilterDef>filterNull(ObjectExtensions.operator_elvis(this.ifilter.filterDefs(), CollectionLiterals.emptyList())).forEach(addFilterDef);
			final Consumer<FilterMap> addFilterMap = ((FilterMap it) -> {
				LOG.info("Filter map :{}",it.getFilterName());
				ctx.addFilterMap(it);
			});
			
			IterableExtensions.<FilterMap>filterNull(ObjectExtensions.operator_elvis(this.ifilter.filterMaps(), CollectionLiterals.emptyList())).forEach(addFilterMap);
			final Consumer<Class<? extends EventListener>> addListener = ((Class<? extends EventListener> it) -> {
				LOG.info("listener :{}",it.getName());
				ctx.addApplicationListener(it.getName());
			});
			
			IterableExtensions.<Class<? extends EventListener>>filterNull(ObjectExtensions.operator_elvis(this.ifilter.listeners(), CollectionLiterals.emptyList())).forEach(addListener);
		}
	}
}
