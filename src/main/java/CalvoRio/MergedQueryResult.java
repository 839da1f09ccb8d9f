/*
 * Combines the outcomes of evaluating two queries into one IQueryEvaluationResult. The constructor
 * records the two flags and runs combine once. combine derives a single ResultInfo from both
 * inputs and, only for a Partial outcome, gathers both inputs' unsupported operations into one
 * table. The getters then expose that state: no executable query or unsupported elements are
 * produced, and executionTips stays empty.
 */
package CalvoRio;

import cdata.sql.IQueryEvaluationResult;
import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class MergedQueryResult implements IQueryEvaluationResult
	{
	private ResultInfo resultInfo=ResultInfo.Complete;
	private Hashtable<Object, Object> executionTips = new Hashtable<Object, Object>();
	private Hashtable<OperationRank, List<Object>> unsupportedOperations = new Hashtable<OperationRank, List<Object>>();
	private boolean allowPartial=false;
	private boolean noResults=false;
	MergedQueryResult(IQueryEvaluationResult q1, IQueryEvaluationResult q2, boolean allowPartial, boolean noResults)
		{
		this.allowPartial=allowPartial;
		this.noResults=noResults;
		combine(q1,q2);
		}
	
	private void combine(IQueryEvaluationResult q1, IQueryEvaluationResult q2)
		{
		// noResults overrides everything, and the inputs are not even read.
		if (noResults ) { resultInfo=ResultInfo.None;return;}
		ResultInfo qri1=q1.getResultInfo();
		ResultInfo qri2=q2.getResultInfo();
		resultInfo=qri2;
		// Either input None gives Partial if allowPartial is set, else None. Partial then Complete
		// gives Partial if q1 reports unsupported operations, else Complete. Every other
		// pair keeps q2's value, e.g. Complete then Partial gives Partial.
		if (qri1==ResultInfo.None || qri2==ResultInfo.None)
			resultInfo=allowPartial ?ResultInfo.Partial:ResultInfo.None;
		else if (qri2==ResultInfo.Complete)
			{
			if (qri1==ResultInfo.Partial)
				{
				Hashtable<OperationRank, List<Object>> uoq1=q1.getUnsupportedOperations();
				resultInfo=(uoq1==null || uoq1.size()==0)?ResultInfo.Complete:ResultInfo.Partial;
				}
			}
		
		if (resultInfo==ResultInfo.Partial)
			{
			Hashtable<OperationRank, List<Object>>		uo1_=q1.getUnsupportedOperations();
			Hashtable<OperationRank, List<Object>>		uo2_=q2.getUnsupportedOperations();
			mergeUnsupported(uo1_);
			mergeUnsupported(uo2_);
			}
		}
	/**
	 * Appends each key's items to any list already held for that key, so duplicates across inputs
	 * are kept; null tables and null lists are skipped.
	 */
	private void mergeUnsupported(Hashtable<OperationRank, List<Object>> uo)
		{
		if (uo==null) return;
		for (OperationRank k : uo.keySet())
			{
			List<Object> l= unsupportedOperations.containsKey(k)? unsupportedOperations.get(k)  : null;
			if(l==null)l= new ArrayList<Object>();
			List<Object> l1= uo.get(k);
			if(l1!=null)
				for(Object  v : l1)
					l.add(v);
			unsupportedOperations.put(k,l);
			}
		}
	
	public ResultInfo getResultInfo() {return resultInfo;}
	public SQLQuery getExecutableQuery() {return null;}
	public List<Object> getUnsupportedElements() {return null;}
	public Hashtable<OperationRank,List<Object>> getUnsupportedOperations() {return unsupportedOperations;}
	public Hashtable<Object, Object> getExecutionTips() {return executionTips;}
	}
