/*
 * Contract for starting a server; TomcatServer implements it with embedded Tomcat.
 */
package cool.taomu.box.tomcat;

public interface ITomcatServer {
	public void start();
}
