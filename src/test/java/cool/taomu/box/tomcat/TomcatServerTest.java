/*
 * Starts the real server on a free port from TomcatMain's module, on a background thread, and
 * checks it over HTTP. Each test overrides only the bindings it cares about: the servlet, the
 * filter source, or bindings added through BindersModule. Requests retry until the server accepts
 * connections. Results from server threads reach the test through static volatile flags.
 */
package cool.taomu.box.tomcat;

import static org.junit.Assert.*;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.google.inject.util.Modules;

import cool.taomu.box.ioc.BindersModule;
import cool.taomu.box.ioc.ann.Binder;
import cool.taomu.box.ioc.ann.Binders;
import cool.taomu.box.tomcat.config.TomcatDefaultHttpServletProvider;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import javax.servlet.*;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.Test;

public class TomcatServerTest {

	/**
	 * Adds a fixed header to every response it passes, so a test can see that the filter ran.
	 */
	public static class HeaderFilter implements Filter {
		public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
			((HttpServletResponse) res).setHeader("X-Taomu", "box");
			chain.doFilter(req, res);
		}
	}

	public static class StartListener implements ServletContextListener {
		/**
		 * The listener is given to the server as a class, not an instance, so the flag is static.
		 * It is volatile because it is set on a server thread and read on the test thread.
		 */
		static volatile boolean started;

		public void contextInitialized(ServletContextEvent sce) {
			started = true;
		}
	}

	public static class InitServlet extends HttpServlet {
		/**
		 * Set from init. The flag is static and volatile for the same reasons as StartListener's.
		 */
		static volatile boolean loaded;

		public void init() {
			loaded = true;
		}
	}

	public static class TestFilters implements ITomcatFilter {
		public List<FilterDef> filterDefs() {
			FilterDef def = new FilterDef();
			def.setFilterName("header");
			def.setFilterClass(HeaderFilter.class.getName());
			// The null entry sits beside a real definition, so this passes only if the server
			// copes with null items in the list.
			return Arrays.asList(def, null);
		}

		public List<FilterMap> filterMaps() {
			FilterMap map = new FilterMap();
			map.setFilterName("header");
			map.addURLPattern("/*");
			return Arrays.asList(map);
		}

		public List<Class<? extends EventListener>> listeners() {
			return Arrays.asList(StartListener.class);
		}
	}

	/**
	 * All three lists are null rather than empty.
	 */
	public static class NullFilters implements ITomcatFilter {
		public List<FilterDef> filterDefs() {
			return null;
		}

		public List<FilterMap> filterMaps() {
			return null;
		}

		public List<Class<? extends EventListener>> listeners() {
			return null;
		}
	}

	/**
	 * The class body is empty, so every binding comes from BindersModule reading this annotation.
	 * The Servlet binding goes through the provider; the ITomcatFilter binding is linked to a
	 * class.
	 */
	@Binders({ @Binder(bind = Servlet.class, to = TomcatDefaultHttpServletProvider.class, provider = true),
			@Binder(bind = ITomcatFilter.class, to = NullFilters.class) })
	public static class PlainModule extends AbstractModule {
	}

	/**
	 * Set by start and read by get to build request URLs.
	 */
	private int port;

	// The main class's wiring on a free port, started in the background.
	private Injector start(Module... overrides) throws Exception {
		// Port 0 lets the system choose an unused port. The socket is closed before the server
		// binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Module free = b -> b.bind(int.class).annotatedWith(Names.named("port")).toInstance(port);
		// The overrides and the port binding replace matching bindings from TomcatMain's module
		// instead of clashing with them.
		Injector injector = Guice.createInjector(Modules.override(TomcatMain.module("localhost"))
				.with(Modules.combine(overrides), free));
		Thread thread = new Thread(injector.getInstance(TomcatServer.class)::start);
		// As a daemon, the server thread does not keep the JVM alive after the tests finish.
		thread.setDaemon(true);
		thread.start();
		return injector;
	}

	private HttpURLConnection get(String path) throws Exception {
		// Connection failures are retried every 100 ms. When i passes 100, about 10 seconds in,
		// the last IOException is rethrown.
		for (int i = 0;; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
				// Calling getResponseCode forces the connection open, so a server that is not
				// ready fails here and is retried.
				c.getResponseCode();
				return c;
			} catch (IOException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private String body(String path) throws Exception {
		return new String(get(path).getInputStream().readAllBytes());
	}

	@Test
	public void answersHelloOnEveryPath() throws Exception {
		start();
		// Two unrelated paths get the same reply, which shows the default servlet answers every
		// path.
		assertEquals("Hello Taomu box", body("/some/path"));
		assertEquals("Hello Taomu box", body("/other"));
	}

	@Test
	public void loadsTheServletAtStartupBeforeAnyRequest() throws Exception {
		start(b -> b.bind(Servlet.class).to(InitServlet.class));
		// No request is sent, so the flag can only be set by the server loading the servlet at
		// startup. It polls for up to about 10 seconds.
		for (int i = 0; !InitServlet.loaded && i < 100; i++) {
			Thread.sleep(100);
		}
		assertTrue(InitServlet.loaded);
	}

	@Test
	public void registersTheCallersFiltersAndListeners() throws Exception {
		start(b -> b.bind(ITomcatFilter.class).to(TestFilters.class));
		assertEquals("box", get("/filtered").getHeaderField("X-Taomu"));
		assertEquals("Hello Taomu box", body("/filtered"));
		assertTrue(StartListener.started);
	}

	@Test
	public void bindersBindProvidersAndClassesAndNullListsAreSkipped() throws Exception {
		Injector injector = start(new BindersModule(new PlainModule()));
		assertTrue(injector.getInstance(ITomcatFilter.class) instanceof NullFilters);
		assertTrue(injector.getInstance(Servlet.class) instanceof HttpServlet);
		assertEquals("Hello Taomu box", body("/"));
	}
}
