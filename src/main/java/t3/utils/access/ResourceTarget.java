/*
 * Describes which resource a grant applies to, as one of three exclusive forms: the cluster, any
 * resource, or a database and collection pair. Instances come only from the three static
 * factories, because the constructor is private. The setters keep the forms exclusive: turning on
 * either flag clears the other flag and blanks db and collection, while a non-empty db or
 * collection clears both flags. toShortString renders whichever form is active, and clone is a
 * plain field copy.
 */
package t3.utils.access;

/**
 * captures the target used by a single <i>resource</i> used by a privilege grant.
 * <p>
 *     There are basic permutations that we use to describe a target.  One permutation
 *     is the "cluster" resource, another is "any resource".  The last permutation
 *     captures resources for a given database and collection only.
 * </p>
 */
public class ResourceTarget implements Cloneable
{
    public static ResourceTarget clusterTarget()
    {
        ResourceTarget rt = new ResourceTarget();
        rt.setCluster(true);
        return rt;
    }

    public static ResourceTarget anyResourceTarget()
    {
        ResourceTarget rt = new ResourceTarget();
        rt.setAnyResource(true);
        return rt;
    }

    /**
     * Null arguments become "" through the setters; of("", "") sets no flag and yields a
     * db/collection target with both names blank.
     */
    public static ResourceTarget of(String _db, String _coll)
    {
        ResourceTarget rt = new ResourceTarget();
        rt.setDb(_db);
        rt.setCollection(_coll);
        return rt;
    }


    /**
     * Private, so every instance starts from one of the factories or from clone.
     */
    private ResourceTarget()
    {

    }


    /**
     * true if the object represents a cluster resource target
     */
    protected boolean cluster = false;

    /**
     * set to true if the resource represents any resource globally, that is,
     * <b>{ anyResource : true }</b>
     */
    protected boolean anyResource = false;

    /**
     * the database name, never null
     */
    protected String db = "";

    /**
     * the collection name, never null
     */
    protected String collection = "";

    public boolean isCluster()
    {
        return cluster;
    }

    /**
     * Passing false only clears the flag; db and collection stay as they were, which are blank if
     * the flag had been on.
     */
    public void setCluster(boolean cluster)
    {
        this.cluster = cluster;
        if (this.cluster)
        {
            this.anyResource = false;
            this.db = "";
            this.collection = "";
        }
    }

    public boolean isAnyResource()
    {
        return anyResource;
    }

    public void setAnyResource(boolean anyResource)
    {
        this.anyResource = anyResource;
        if (anyResource)
        {
            cluster = false;
            this.db = "";
            this.collection = "";
        }
    }

    public String getDb()
    {
        return db;
    }

    public void setDb(String db)
    {
        // Null is normalised to "" so the never-null rule holds and the length() check below
        // cannot throw.
        this.db = (db != null) ? db : "";
        // An empty name leaves the flags alone, so setDb("") on a cluster target keeps it a
        // cluster target.
        if (this.db.length() > 0)       // not valid for a cluster resource or any resource
        {
            cluster = false;
            anyResource = false;
        }

    }
    public String getCollection()
    {
        return collection;
    }

    public void setCollection(String collection)
    {
        this.collection = (collection != null) ? collection : "";
        if (this.collection.length() > 0)       //not valid for a cluster resource or any resource
        {
            cluster = false;
            anyResource = false;
        }
    }

    /**
     * Cluster is tested before anyResource; otherwise of("sales", "orders") renders as DB: "sales"
     * Coll: "orders".
     */
    public String toShortString()
    {
        if (isCluster())
        {
            return "Cluster";
        }
        if (this.isAnyResource())
        {
            return "anyResource";
        }

        return String.format("DB: \"%s\" Coll: \"%s\"", db, collection);
    }

    /**
     * A shallow field copy is enough because the fields are only booleans and Strings.
     */
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
