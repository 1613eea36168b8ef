/*
 * Produces an ErrorReport for a query model; EMPTY ignores the model and reports nothing.
 */
package t3.utils.validation;

import java.util.ArrayList;

import t3.utils.querymodel.QueryModel;

@FunctionalInterface
public interface ReportFactory {
    ReportFactory EMPTY = queryModel -> new ErrorReport(new ArrayList<>());

    ErrorReport get(QueryModel queryModel);
}
