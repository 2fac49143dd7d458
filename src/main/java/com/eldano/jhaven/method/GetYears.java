/*
 * Computes the difference in years between two date arguments parsed with the format in argument
 * 2, always returned as a non-negative Integer. A null or blank date, or one that fails
 * DateUtils.isValidDate, raises a method exception with INFO severity. Parse errors inside the
 * calculation are wrapped in ExpressionEngineException.
 */
package com.eldano.jhaven.method;

import java.math.BigDecimal;
import java.util.Calendar;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

public class GetYears extends Method{
    
    /* (non-Javadoc)
     * @see org.ifmc.qms.expression.engine.method.Method#internalExecute(org.ifmc.qms.expression.engine.adapter.Context)
     */
    @Override
    protected Integer internalExecute(Context context) throws ExpressionEngineException {
        int aDateIndex = 0; // indexer for first date params
        int bDateIndex = 1; // indexer for second date params
        int formatIndex = 2;
        String aDateStr = this.parseSingleValueArgument(aDateIndex);
        String bDateStr = this.parseSingleValueArgument(bDateIndex);
        String format = this.parseSingleValueArgument(formatIndex);
        // The null/blank check runs before validation, so missing dates get the same message as
        // invalid ones without reaching isValidDate.
        if (aDateStr != null && aDateStr.trim().length() != 0 && bDateStr != null && bDateStr.trim().length() != 0) {
            if(DateUtils.isValidDate(aDateStr,format) && DateUtils.isValidDate(bDateStr,format)) {
                return handleSingleValidation(aDateStr, bDateStr,format);
            }
            else {
                throw this.createMethodException("One of the dates received are not valid " +
                        aDateStr + " , " + bDateStr,
                    ExpressionEngineException.Severity.INFO);
            }
        }
        else {
            throw this.createMethodException("One of the dates received are not valid " +
                    aDateStr + " , " + bDateStr,
                ExpressionEngineException.Severity.INFO);
        }
        
    }
    private Integer handleSingleValidation( String aDate,String bDate, String format) throws ExpressionEngineException{       
        
        
        int diff = 0;
        try{
           // Any failure while parsing or differencing is rethrown with the class name in the
           // message.
           diff = DateUtils.fieldDifference(DateUtils.getDate(aDate,format),DateUtils.getDate(bDate,format),Calendar.YEAR); 
        }catch(Exception e) {
            throw new ExpressionEngineException("Exception Occurred in method"+this.getClass().getName(),e);
        }
        
        // The sign is dropped, so the order of the two dates does not matter: for example, a diff
        // of -3 becomes 3.
        if(diff<0){
            return new Integer(new BigDecimal(diff).abs().intValue());
        }else{
            return new Integer(diff);
        }
    }
    
}
