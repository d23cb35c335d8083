/*
 * Guice provider for ITomcatFilter. It yields an object whose filter definitions, filter mappings
 * and listener classes are all empty lists, so the server gets no extra request processing.
 */
package cool.taomu.box.tomcat.config;

import com.google.inject.Provider;

import cool.taomu.box.tomcat.ITomcatFilter;

import java.util.EventListener;
import java.util.List;

import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;

@SuppressWarnings("all")
public class TomcatDefaultFilterProvider implements Provider<ITomcatFilter> {

	/**
	 * Builds a new anonymous instance on each call rather than returning a shared one.
	 */
	public ITomcatFilter get() {
		// The default registers no filter, no filter mapping and no listener.
		return new ITomcatFilter() {
			public List<FilterDef> filterDefs() {
				return CollectionLiterals.<FilterDef>emptyList();
			}

			public List<FilterMap> filterMaps() {
				return CollectionLiterals.<FilterMap>emptyList();
			}

			public List<Class<? extends EventListener>> listeners() {
				return CollectionLiterals.<Class<? extends EventListener>>emptyList();
			}
		};
	}
}
