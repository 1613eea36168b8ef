package app.compare;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Counts, keys and timing for one comparison run.
 */
public class ComparisonSummary
{
	private Instant startTime;
	private Instant endTime;
	
	// Counts
	private long matchedCount = 0;
	private long differentCount = 0;
	private long missingCount = 0;
	private long targetOnlyCount = 0;
	private boolean complete;
	private List results = new LinkedList();
	private final ComparisonConfig config;
	
	private List sourceKeys;
	private Set differentKeys;
	private Set missingKeys;
	private Set targetOnlyKeys;
	private Collection errors;
	
	private long processedCount;
	private long totalCount;
	
	public ComparisonSummary(final ComparisonConfig config)
	{
		this.config = config;
	}
	
	/**
	 * Stores an unmodifiable copy, so later changes to the caller's list are not seen.
	 */
	public void setSourceKeys(final List k)
	{
		sourceKeys = Collections.unmodifiableList(new ArrayList(k));
	}
	
	public void setDifferentKeys(final Set k)
	{
		// LinkedHashSet keeps the caller's iteration order in the copy.
		differentKeys = Collections.unmodifiableSet(new LinkedHashSet(k));
	}
	
	public void setErrors(final Collection k)
	{
		// Stored by reference, without the copy the key setters make.
		errors = k;
	}
	
	public Collection getErrors()
	{
		return errors;
	}
	
	public void setMissingKeys(final Set k)
	{
		missingKeys = Collections.unmodifiableSet(new LinkedHashSet(k));
	}
	
	// Keys of the documents that only the target holds
	public void setTargetOnlyKeys(final Set k)
	{
		targetOnlyKeys = Collections.unmodifiableSet(new LinkedHashSet(k));
	}
	
	public Set getTargetOnlyKeys()
	{
		return targetOnlyKeys;
	}
	
	public long getTargetOnlyCount()
	{
		return targetOnlyCount;
	}
	
	public void setTargetOnlyCount(final long c)
	{
		this.targetOnlyCount = c;
	}
	
	// Get the comparison configuration used
	public ComparisonConfig getConfig()
	{
		return config;
	}
	
	// Get the list of document keys on the source side
	public List getSourceKeys()
	{
		// Null until setSourceKeys is called. The same applies to the other key getters and to
		// errors.
		return sourceKeys;
	}
	
	// Get the set of different document keys
	public Set getDifferentKeys()
	{
		return differentKeys;
	}
	
	// Get the set of missing document keys
	public Set getMissingKeys()
	{
		return missingKeys;
	}
	
	public long getProcessedCount()
	{
		return processedCount;
	}
	
	public void setProcessedCount(final long c)
	{
		this.processedCount = c;
	}
	
	public long getTotalCount()
	{
		return totalCount;
	}
	
	public void setTotalCount(final long c)
	{
		this.totalCount = c;
	}
	
	// Get the start date and time of the comparison
	public Instant getStartTime()
	{
		return startTime;
	}
	
	public void setStartTime(final Instant instant)
	{
		this.startTime = instant;
	}
	
	// Get the end date and time of the comparison
	public Instant getEndTime()
	{
		return endTime;
	}
	
	public void setEndTime(final Instant instant)
	{
		this.endTime = instant;
	}
	
	// Get the number of matched documents
	public long getMatchedCount()
	{
		return matchedCount;
	}
	
	public void setMatchedCount(final long c)
	{
		this.matchedCount = c;
	}
	
	// Get the number of different documents
	public long getDifferentCount()
	{
		return differentCount;
	}
	
	public void setDifferentCount(final long c)
	{
		this.differentCount = c;
	}
	
	// See if the comparison over all keys completed
	public boolean isComplete()
	{
		return complete;
	}
	
	public void setComplete(final boolean c)
	{
		this.complete = c;
	}
	
	// Get the number of missing documents
	public long getMissingCount()
	{
		return missingCount;
	}
	
	public void setMissingCount(final long c)
	{
		this.missingCount = c;
	}
	
	// Get the list of results
	public List getResults()
	{
		return results;
	}
	
	/**
	 * Stores the caller's list by reference, replacing the initial empty LinkedList.
	 */
	public void setResults(final List r)
	{
		this.results = r;
	}
}
