/*
 * Grid method that returns true when at least one grid row under a parent question has a VTEPROPH
 * answer in the supplied list of valid values and a VTETIMELY answer of "Y". The parent code comes
 * from the first input, and the row data comes from the context's grid-input map. Any failure
 * while walking that data yields false instead of an exception.
 */
package com.eldano.jhaven.method;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiHashMap;
import org.eclipse.emf.ecore.EObject;
import org.ifmc.qms.expression.Variable;
import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.GridMethod;

@Metainfo(name = "IsValidVTIMELY", core = false, result = Metainfo.Type.BOOLEAN, 
		methodType = Metainfo.MethodType.ALL, description = "Checks whether it is valid VTEProphylaxis and VTETimely is equal to Y for atleast one of them. Returns true or false", 
		arguments = {@Argument(type = Metainfo.Type.STRING, mask = "", 
				description = "The parent question code."), 
				@Argument(type = Metainfo.Type.LIST, mask = "", 
	    			description = "List of valid values for VTEPROPH.")
				}, 
		usage = "IsValidVTIMELY(VTEPROA,VTEPROPPH)")
public class IsValidVTIMELY extends GridMethod{
	// Exact, case-sensitive value VTETIMELY must hold; equals is used, so "y" does not match.
	String vtetimelyValue="Y";
	
	@Override
	public Boolean internalExecute(Context ctx) throws MethodException {
		// Argument 1 holds the accepted VTEPROPH answers; the parent code is taken from the input,
		// not from argument 0.
		List vteprophValues = (List) getArguments().get(1);
		String parentQuestionCode=null;

		/*
		 * get the parent question code from input if input is a Variable instance
		 */
		List inputs = getInput();
		EObject input = (EObject) inputs.get(0);
		// When the first input is not a Variable, parentQuestionCode stays null and is used as the
		// grid lookup key as it is.
		if (input instanceof Variable) {
			Variable variable = (Variable) input;
			parentQuestionCode = variable.getValue();
		}
		try {
			Map allGridDataByParentQMap = (Map) ctx.lookup(Context.Type.GRIDINPUT);
			Map rowMap = (Map) allGridDataByParentQMap.get(parentQuestionCode);
			// Rows are fetched by Integer keys 0 to size-1. With valid values [1, 2], a row
			// answering 3 and Y fails, while a later row answering 2 and Y returns true at once.
			for(int i=0;i<rowMap.size();i++){
				MultiHashMap questionMap = (MultiHashMap) rowMap.get(i);
				List vteprophList = (List) questionMap.get("VTEPROPH");
				List vtetimelyList = (List) questionMap.get("VTETIMELY");

			//get first answer if there are multiple answers for that question in a record.
				List vteprophAnsList = (List) vteprophList.get(0);
				// A question key yields its stored values; the first value is itself an answer
				// list, and only its first element is compared, so later answers are ignored.
				String vteprophAns=(String) vteprophAnsList.get(0);
				List vtetimelyAnsList = (List) vtetimelyList.get(0);
				String vtetimelyAns=(String) vtetimelyAnsList.get(0);
				if(vteprophValues.contains(vteprophAns) && vtetimelyValue.equals(vtetimelyAns))
					return true;
			}
		} catch (Exception e) {
			// A missing row, question or answer, or a failed cast, ends up here, and the method
			// reports false.
			e.printStackTrace();
			return false;
		}

		return false;
	}
	
	
	@Override
	protected void setGridDataPositions(int[] pos) {
		// Index 0 stays 0 and index 1 is set to 1; the incoming pos array is ignored.
		int[] positions = new int[2];
		positions[1] = 1;
		this.gridDataPos = positions;
	}
}
