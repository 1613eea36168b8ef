package t3.utils.explain.ui;

/**
 * base class for explain results such as {@link ExplainMessage}
 */
public abstract class PlannerPlan {}
