/*
 * Expression method that fails a record whose date falls before a from date while a vendor
 * tracking ID is filled in. Its four arguments are read as single values, in this order: date,
 * from date, date format and tracking ID.
 */
package com.eldano.jhaven.method;

import java.util.Date;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.exception.MethodException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

public class IsVendorTrackingIdDateCheck extends Method {
	/**
	 * Returns Boolean.FALSE if the date is before the from date and a vendor tracking id
	 * is entered; otherwise Boolean.TRUE. An invalid date also yields Boolean.TRUE.
	 */
	public Boolean internalExecute(Context ctx)
	throws MethodException{
		String vendorTrackingID = null;
		int _dateIndex = 0;
		int _fromDateIndex = 1;
		int _dateFormatIndex = 2;
		int _vendorTrackingIdIndex = 3;
		// Stays TRUE unless the early-date rule with a non-empty tracking ID is met.
		Boolean retValue = Boolean.TRUE;
		
		String dateStr = parseSingleValueArgument(_dateIndex);
		String fromDateStr = parseSingleValueArgument(_fromDateIndex);
		String format = parseSingleValueArgument(_dateFormatIndex);
		vendorTrackingID = parseSingleValueArgument(_vendorTrackingIdIndex);
		
		Date date = null;
		Date fromDate = null;
		Date toDate = null;
		try {
			// Only the main date is checked against the format before parsing; a from date that
			// cannot be parsed ends in the INFO MethodException below.
			if(!DateUtils.isValidDate(dateStr, format)){
				return retValue;
			}
			date = DateUtils.getDate(dateStr, format);
			fromDate = DateUtils.getDate(fromDateStr, format);
		} catch (Exception e1) {
			throw this.createMethodException("One of the dates or times received are not valid " + dateStr + " , From Date= " + fromDateStr + 
					" ,  To Date = " + toDate, ExpressionEngineException.Severity.INFO);
		}
		
		if(date != null){
			// The comparison is strictly before, so a date equal to the from date keeps TRUE.
			if(date.before(fromDate)){
				// A null or empty tracking ID never fails the check, however early the date is.
				if(vendorTrackingID != null && !vendorTrackingID.equals("")){
					retValue = Boolean.FALSE;
				}				
			}
		}
		return retValue;
	}
}
