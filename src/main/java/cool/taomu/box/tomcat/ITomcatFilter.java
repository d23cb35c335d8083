/*
 * Supplies the filter definitions, filter mappings and listener classes that TomcatServer
 * registers on its root context.
 */
package cool.taomu.box.tomcat;

import java.util.EventListener;
import java.util.List;

import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

public interface ITomcatFilter {

	public List<FilterDef> filterDefs();

	public List<FilterMap> filterMaps();
	
	public List<Class<? extends EventListener>> listeners();

}
