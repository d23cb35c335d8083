/*
 * Provides the fallback servlet: every request, whatever its method or path, is logged by URI and
 * answered with the same fixed text body.
 */
package cool.taomu.box.tomcat.config;

import com.google.inject.Provider;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public class TomcatDefaultHttpServletProvider implements Provider<Servlet> {
	
	private static final Logger LOG = LoggerFactory.getLogger(TomcatDefaultHttpServletProvider.class);
	
	public Servlet get() {
		LOG.info("加载 http servlet");
		return new HttpServlet() {
			@Override
			public void service(HttpServletRequest request, HttpServletResponse response)
					throws ServletException, IOException {
				String name = request.getRequestURI();
				LOG.info("请求链接:{}",name);
				// try-with-resources closes the writer once the single write is done.
				try(PrintWriter w = response.getWriter()) {
					w.write("Hello Taomu box");
					w.flush();
				}
			}
		};
	}
}
