/*
 * Evaluates one operator, chosen by name through OperatorFactory, against every value of a
 * left-hand grid column and gives one Boolean per row. The right-hand data is built from text
 * once, before the loop, and shared by all rows, while each left value is wrapped fresh as string
 * data. setGridDataPositions marks only the first argument as grid data, so the operator name and
 * the right-hand text arrive as single values.
 */
package com.eldano.jhaven.method;

import java.util.ArrayList;
import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.data.Data;
import org.ifmc.qms.expression.engine.data.DataList;
import org.ifmc.qms.expression.engine.data.DataTypes;
import org.ifmc.qms.expression.engine.data.SingleData;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.GridMethod;
import org.ifmc.qms.expression.engine.operator.ContainsOperator;
import org.ifmc.qms.expression.engine.operator.EqualOperator;
import org.ifmc.qms.expression.engine.operator.GreaterThanOperator;
import org.ifmc.qms.expression.engine.operator.LessThanOperator;
import org.ifmc.qms.expression.engine.operator.NotContainsAnyOperator;
import org.ifmc.qms.expression.engine.operator.NotEqualOperator;
import org.ifmc.qms.expression.engine.operator.Operator;
import org.ifmc.qms.expression.engine.operator.OperatorFactory;

@Metainfo(name="ExecuteOperator",
		  methodType = Metainfo.MethodType.ALL,
		  core = true,
		  result = Metainfo.Type.BOOLEAN,
		  description = "Executes the requested Operator. Uses the operator names that appear in the Opearator selection list. Requires Left and right side data to be passed in order to perform the operation. Use the same data that you would use in invoking operators under the terms inside the builder dialog.",
		  arguments = {
			 @Argument(
				description = "The left hand side data.",
				 type = Metainfo.Type.STRING,
				 mask = "")
			 ,
			 @Argument(
				description = "The Operator name. Please look at the names inside Operator list.",
				 type = Metainfo.Type.STRING,
				 mask = "")
			 ,
			 @Argument(
				description = "The right hand side data.",
				 type = Metainfo.Type.STRING,
				 mask = "")
			},
			usage = "Returns the list of results from execution on each row. Works mainly in conjunction with the SupplementIgnoreRowsForFurtherProcessing method for inactivating grid rows by the entered condition. Invoke under the GRID Mode."			
			)
public class ExecuteOperator extends GridMethod {
	
	// Returns one Boolean per left-hand row, in row order. Any exception fails the whole call.
	@Override
	public List<Boolean> internalExecute(Context ctx) throws ExpressionEngineException {
		List<Boolean> results = new ArrayList<Boolean>();
		int _LHDIndex = 0;
		int _OperIndex = 1;
		int _RHDIndex = 2;
		// Elements may be row lists or plain values; the loop below decides how each one is
		// unwrapped.
		List LHDData = (List)getArguments().get(_LHDIndex);		
		String operator = parseSingleValueArgument(_OperIndex);
		String RHDData = parseSingleValueArgument(_RHDIndex);
		try{
			Operator op = OperatorFactory.createOperator(operator);
			Object o = null;
			// The right side depends on the operator. NotContainsAny gets a list from the
			// comma-separated text, and Contains and the four comparison operators get the whole
			// text as one string. Any other operator gets null.
			if(op instanceof NotContainsAnyOperator) {
				o = createRHDData(RHDData);				
			} else if(op instanceof ContainsOperator || op instanceof GreaterThanOperator || op instanceof LessThanOperator || op instanceof EqualOperator || op instanceof NotEqualOperator){
				o = new SingleData(RHDData, DataTypes.Type.String);
			}
			
			
			for(Object o1 : LHDData){
				SingleData lhd = null;
				// Contains receives the element as it is, even when it is a whole row list. The
				// other operators see only the first value of a list row, and an empty row list
				// throws, which comes out as ExpressionEngineException.
				if(op instanceof ContainsOperator) {
					lhd = new SingleData(o1, DataTypes.Type.String);					
				} else if(o1 instanceof List){
					lhd = new SingleData(((List<String>)o1).get(0), DataTypes.Type.String);					
				} else {
					lhd = new SingleData(o1, DataTypes.Type.String);
				}				
			
				// The cast assumes the operator answers with a Boolean; any other result type
				// raises ClassCastException, which the catch turns into ExpressionEngineException.
				Boolean b = (Boolean) op.operate(lhd, (Data) o);
				results.add(b);
			}
						
		} catch(Exception e) {
			// An unknown operator name or a bad row fails the call rather than give a short list.
			throw new ExpressionEngineException(e.getMessage(), e);
		}
		return results;
	}

	// Splits on every comma without trimming, so "1, 2" yields "1" and " 2". String.split drops
	// trailing empty pieces, so "a,b," gives two entries, and an empty text gives one empty entry.
	private DataList createRHDData(String csvData) {
		DataList temp = new DataList();
		for(Object o : csvData.split(",")){
			SingleData d = new SingleData(o, DataTypes.Type.String);
			temp.addData(d);
		}
		return temp;
	}	

	@Override
	protected void setGridDataPositions(int[] pos) {
		// The passed positions are not read; a one-slot array left at its default 0 points at
		// argument 0 only.
		gridDataPos = new int[1];
		
	}

}
