/*
 * Walks a list of DocumentEntry items, building each entry's source/target pair with
 * DocumentMatcher and comparing it. Entries can be taken one at a time through hasNext and
 * nextDifference, or in offset/limit pages through retrievePairs. Both paths share one iterator
 * field, which retrievePairs replaces with an iterator over its page. Another thread can stop a
 * page early with interrupt.
 */
package app.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.compare.result.entry.DocumentEntry;
import app.compare.result.pair.DocumentDifference;
import app.compare.result.pair.DocumentPair;
import app.utils.bson.diff.DocumentComparator;
import t3.utils.connman.ConnectionInfo;

/**
 * Generic class for retrieving and comparing pairs of documents or byte arrays
 * between a source and a target
 */
public class DocPairRetriever
{
	/**
	 * volatile so that a call to interrupt from another thread is seen by a running retrievePairs
	 * loop. Nothing here resets it, so later pages also stop at once.
	 */
	protected volatile boolean	interrupted = false;
	protected final List		items;
	private final ConnectionInfo	leftSource;
	private final ConnectionInfo	rightSource;
	private final FieldRuleList		ignoredFields;
	private final ComparisonConfig	config;
	private Iterator			iterator;
	
	public DocPairRetriever(final List items, final ConnectionInfo sourceConn, final ConnectionInfo targetConn,
		final FieldRuleList ignoredFields, final ComparisonConfig config)
	{
		this.items = items;
		this.leftSource = sourceConn;
		this.rightSource = targetConn;
		this.ignoredFields = ignoredFields;
		this.config = config;
		this.iterator = items.iterator();
	}
	
	protected DocumentDifference fetchNextDifference()
	{
		return nextDifference();
	}
	
	public void interrupt()
	{
		interrupted = true;
	}
	
	public boolean hasNext()
	{
		return iterator.hasNext();
	}
	
	public DocumentDifference nextDifference()
	{
		DocumentEntry e = (DocumentEntry)iterator.next();
		DocumentMatcher matcher = new DocumentMatcher(config);
		DocumentPair pair = matcher.buildPair(e, leftSource, rightSource);
		
		// Only compare when both the id and content values agree with the entry
		if(!valuesDiffer(e.getIdValue(), pair.getIdValue()) &&
			!valuesDiffer(e.getContentValue(), pair.getContentValue()))
			return matcher.compare(pair, e, ignoredFields);
		else
			return null;
	}
	
	/**
	 * Check whether two values are different.
	 * Compare byte arrays properly.
	 */
	private boolean valuesDiffer(final Object a, final Object b)
	{
		// Byte arrays compare by content and Documents through DocumentComparator with the config.
		// Anything else uses Objects.equals, so two nulls count as equal.
		if(a instanceof byte[] && b instanceof byte[])
			return !Arrays.equals((byte[])a, (byte[])b);
		else if(a instanceof Document && b instanceof Document)
			return !DocumentComparator.isEqual((Document)a, (Document)b, config);
		else
			return !Objects.equals(a, b);
	}
	
	public List retrievePairs(final int offset, final int limit)
	{
		List pairs = new ArrayList();
		// Example: with 25 items, offset 20 and limit 10 give subList(20, 25), five entries. An
		// offset past the size throws IndexOutOfBoundsException.
		iterator = items.subList(offset, Math.min(offset + limit, items.size())).iterator();
		
		while(iterator.hasNext())
		{
			if(interrupted)
			{
				Logger.debug("DocPairRetriever interrupted");
				break;
			}
			// Goes through the protected hook, so an override changes what each step yields.
			pairs.add(fetchNextDifference());
		}
		
		Logger.debug("DocPairRetriever finished");
		return pairs;
	}
	
	public long getTotalCount()
	{
		return items.size();
	}
}
