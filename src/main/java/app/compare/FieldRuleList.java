/*
 * Holds an ordered list of FieldRule objects and tests document paths against them. matchesPath
 * returns true when any rule matches, either by exact path or, for ANY_OCCURRENCE, by the field
 * name appearing bounded by dots or the path ends. The copy constructors and fromMapList build new
 * FieldRule objects, while addRule, getRuleList and iterator work on the live list.
 */
package app.compare;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.DocumentNode;

/**
 * Wrapper of a list of field rules that specify paths to document fields.
 */
public class FieldRuleList implements Iterable
{
	// the rules
	private List rules = new ArrayList();
	
	public FieldRuleList()
	{
	}
	
	public FieldRuleList(final FieldRuleList copy)
	{
		if(copy == null) return;
		for(FieldRule rule : (Iterable<FieldRule>)copy)
			addRule(new FieldRule(rule));
	}
	
	public FieldRuleList(final List list)
	{
		if(list == null) return;
		for(FieldRule rule : (List<FieldRule>)list)
			addRule(new FieldRule(rule));
	}
	
	public List getRuleList()
	{
		return rules;
	}
	
	public List toMapList()
	{
		List fieldList = new ArrayList();
		for(FieldRule rule : (List<FieldRule>)rules)
			fieldList.add(rule.toMap());
		return fieldList;
	}
	
	// Map conversion methods
	public static FieldRuleList fromMapList(final List m)
	{
		List list = new ArrayList();
		for(Map doc : (List<Map>)m)
			list.add(FieldRule.fromMap(doc));
		return new FieldRuleList(list);
	}
	
	public FieldRule getRule(final int i)
	{
		return (FieldRule)rules.get(i);
	}
	
	public void removeRuleAt(final int i)
	{
		rules.remove(i);
	}
	
	public void addRule(final FieldRule rule)
	{
		rules.add(rule);
	}
	
	public boolean isEmpty()
	{
		return rules.isEmpty();
	}
	
	public int size()
	{
		return rules.size();
	}
	
	public void clear()
	{
		rules.clear();
	}
	
	public void removeRule(final Object rule)
	{
		for(int i = 0; i < rules.size(); ++i)
		{
			// Removes only the first rule that is the same object, by identity rather than equals,
			// so an equal but separate FieldRule stays in place.
			if(rules.get(i) == rule)
			{
				rules.remove(i);
				break;
			}
		}
	}
	
	public boolean matchesDocument(final DocumentNode node)
	{
		if(node == null) return false;
		return matchesPath(node.getFullPath());
	}
	
	public boolean matchesPath(final String pathName)
	{
		// Consider each rule
		RULE_LOOP:
		for(FieldRule rule : (List<FieldRule>)rules)
		{
			// Example: field "b" in path "ab.b" is first found at index 1, preceded by 'a', so the
			// search resumes and finds it at index 3, preceded by '.' and ending the path, which
			// is a match.
			if(rule.matchType == MatchType.ANY_OCCURRENCE)
			{
				int startIndex = -1;
				while(true)
				{
					// Try to find the field name, and if found, make sure it is bounded by separators or the ends.
					// Thus "a.b.c" matches field "c", but "a.b.cd" does not.
					startIndex = pathName.indexOf(rule.fieldName, startIndex + 1);
					// An empty field name is found at every index up to pathName.length(), and
					// this second bound ends that search and moves on to the next rule.
					if(startIndex == -1 || startIndex >= pathName.length())
						continue RULE_LOOP;
					boolean precededBySeparator = (startIndex == 0 ? true : pathName.charAt(startIndex - 1)
						== '.');
					boolean followedBySeparatorOrEnd = (startIndex + rule.fieldName.length() < pathName
						.length() ? pathName.charAt(startIndex + rule.fieldName.length()) == '.' : true);
					if(precededBySeparator && followedBySeparatorOrEnd)
						return true;
				}
			}
			else
			{
				// ABSOLUTE_PATH and N_A rules both need the whole path to equal the field name.
				if(rule.fieldName.equals(pathName))
					return true;
			}
		}
		return false;
	}
	
	@Override
	public Iterator iterator()
	{
		return rules.iterator();
	}
	
	public static void registerConverters(final XStream xstream)
	{
		try
		{
			xstream.aliasField("ey", FieldRuleList.class,
				FieldRuleList.class.getDeclaredField("rules").getName());
		}
		catch(NoSuchFieldException e)
		{
			Logger.error(e, "Field not found");
		}
	}
}
