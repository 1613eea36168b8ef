/*
 * Bundles the service and page size that the profiler table fetches with, so the panel can hand
 * both to the view in one object.
 */
package t3.dataman.gui.profiler;

/**
 * What the profiler table reads its pages with: the service and the page size.
 */
class QueryTaskContext {

	/**
	 * The same service instance the panel uses for status calls.
	 */
	private final ProfilerStatusService service;
	private final int pageSize;

	QueryTaskContext(ProfilerStatusService service, int pageSize) {
		this.service = service;
		this.pageSize = pageSize;
	}

	ProfilerStatusService getService() {
		return service;
	}

	int getPageSize() {
		return pageSize;
	}
}
