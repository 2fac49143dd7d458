package com.eldano.jhaven.method;

import java.util.List;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.GridMethod;

/**
 * This Method is to be used after a call to another  method. This will be used to return a list
 * of results for the ACTIVE grid rows. Based on the results for the ACTIVE grid rows from the
 * previous call, this method is aware of the grid rows that need to be inactivated.
 */
@Metainfo(name = "SupplementIgnoreRowsForFurtherProcessing", 
		core = true, 
		result = Metainfo.Type.LIST, 
		methodType = Metainfo.MethodType.ALL, 
		description = "Inactivates the grid row if the result inside the list is true. "+
		"Works in conjunction" +
		"with other methods in a method pipe for passing the list of results. " +
		"Works with the GRID Mode." +
		"This method is aware of the grid rows that are already inactivated. " +
		"When this method processes the list of booleans, it assumes that the result " +
		"correspond only to the active rows and are in the order of active rows. " +
		"It uses this assumption for inactivating the active rows. " +
		"Say, for example, If for a certain grid with 4 rows, rows 1 and 3 are inactive " +
		"and the input list contains two results {true, false}. Then, this method shall inactivate " +
		"row no 2 and keep 4 active.", 
		arguments = {@Argument(type = Metainfo.Type.STRING, mask = "", 
				description = "Represent a true or false result of another method."), 
				@Argument(type = Metainfo.Type.STRING, mask = "", description = "The name of the grid parent.")
				}, 
		usage = "Grid Row Inactivation.")
public class SupplementIgnoreRowsForFurtherProcessing extends GridMethod{

	@Override
	public Object internalExecute(Context ctx)
	throws ExpressionEngineException{
		
		int _paramIndex = 0;
		int _gridParentIndex = 1;

		// Argument 0 must be a list of Booleans, one for each row that is still active, in row
		// order.
		List<Boolean> params = (List<Boolean>) getArguments().get(_paramIndex);
		String gridParent = parseSingleValueArgument(_gridParentIndex);				

		inactivateGridRow(params, gridParent, ctx);
				
		// Always returns true; the real effect is the row inactivation recorded on ctx.
		return true;
	}
	
	/**
	 * Will inactivate grid rows that are to be inactivated for further processing
	 * 
	 * @param results
	 * @param gridParent
	 * @param ctx
	 */
	private void inactivateGridRow(List<Boolean> results, String gridParent, Context ctx){
		
		int gridSize = ctx.getEnteredGridRows(gridParent);
		
		// i walks every entered row, while j advances only on active rows, so results are indexed
		// by active rows. For example, with 4 rows where rows 0 and 2 are inactive and results are
		// {true, false}, row 1 is inactivated and row 3 stays active.
		for(int i = 0, j = 0; i < gridSize; i++){
			//Need to skip already inactivated rows
			if(!ctx.isGridRowInactivated(gridParent, i)){
				// Fewer results than active rows makes get go out of range; extra results are
				// ignored.
				if(results.get(j++).booleanValue()){
					ctx.inactivateRowForFurtherProcessing(gridParent, i);
				}
			}
			
		}		
	}
	
	@Override
	protected void setGridDataPositions(int[] pos) {
		// A single zero-filled position; the pos argument is not used.
		this.gridDataPos = new int[1];
	}
}
