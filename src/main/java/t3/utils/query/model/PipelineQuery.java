/*
 * Holds a database name, a collection name and an OperationList, and lets stages be added or
 * removed by name with a validity check after each change. Subclasses narrow isValidState to
 * enforce their own structure, and validateState turns a failed check into a RuntimeException.
 * Arguments are read back by stage name and cast to the requested type; copies duplicate the
 * operation list while sharing the name strings.
 */
package t3.utils.query.model;

import java.util.stream.Stream;

public class PipelineQuery implements Cloneable {

    private String database;

    private String collection;

    private OperationList operations = new OperationList();

    public PipelineQuery(String database, String collection, OperationList operations) {
        this.database = database;
        this.collection = collection;
        if (operations != null) {
            // addOperation is overridable, so a subclass override runs for each given operation
            // before the subclass constructor body has set its own fields.
            for (Operation o : (Iterable<Operation>) operations) {
                addOperation(o);
            }
        }
    }

    public void setNamespace(String newDb, String newColl) {
        this.database = newDb;
        this.collection = newColl;
    }

    public PipelineQuery addStage(String operName, Object... arguments) {
        return addOperation(new Operation(operName, arguments));
    }

    public PipelineQuery removeStage(String operName) {
        // Validation runs after the removal, so a removal that breaks the subclass rules throws
        // when the stage is already gone.
        operations.removeByName(operName);
        validateState();
        return this;
    }

    public PipelineQuery addOperation(Operation operation) {
        operations.append(operation);
        validateState();
        return this;
    }

    public Operation getOperation(String operName) {
        return operations.getByName(operName);
    }

    public Object getArgument(String operName, int index, Class type) {
        // Null when no stage has that name; otherwise castArgument gives null for a wrong type or
        // missing index. With repeated names, the most recently added stage is read.
        Operation oper = getOperation(operName);
        if (oper == null) {
            return null;
        }
        return oper.castArgument(index, type);
    }

    public String getDatabase() {
        return database;
    }

    public void initDatabase(String uninitDatabase) {
        // Only fills in a missing database; one already set is kept.
        if (database == null) {
            database = uninitDatabase;
        }
    }

    public String getCollection() {
        return collection;
    }

    public Operation getFirstOperation() {
        return isEmpty() ?
                null :
                operations.get(0);
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    public int operationCount() {
        return operations.size();
    }

    public Stream streamOperationsAfterFirst() {
        // Skips the leading stage, which for find queries is the find itself.
        return operations.stream().skip(1L);
    }

    protected boolean isValidState() {
        return true;
    }

    protected void validateState() {
        if (!isValidState()) {
            throw new RuntimeException("invalid state for " + this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PipelineQuery that = (PipelineQuery) o;
        if (database != null ? !database.equals(that.database) : that.database != null) {
            return false;
        }
        // collection is dereferenced directly here and in hashCode, so both need a non-null
        // collection, while database may be null.
        if (!collection.equals(that.collection)) {
            return false;
        }
        return operations.equals(that.operations);
    }

    @Override
    public int hashCode() {
        int result = database != null ? database.hashCode() : 0;
        result = 31 * result + collection.hashCode();
        result = 31 * result + operations.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // A null database prints as <database not set>, for example <database not
        // set>.coll.limit([10]).
        return (database != null ? database : "<database not set>") +
                "." +
                collection +
                "." +
                operations;
    }

    protected PipelineQuery copyDeep() throws CloneNotSupportedException {
        // super.clone copies the name fields by reference; only the operation list is duplicated.
        PipelineQuery copy = (PipelineQuery) super.clone();
        copy.operations = operations.copyDeep();
        return copy;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyDeep();
    }
}
