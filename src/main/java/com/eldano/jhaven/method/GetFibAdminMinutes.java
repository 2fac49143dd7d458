/*
 * Validates two date and time pairs and returns the minutes between them as computed by
 * ValidationUtils.handleDateDiffWithMinutes. Every value is read as a single value. Dates are
 * checked against the given format and times with DateUtils.isValidTime, and any failure raises a
 * MethodException of severity INFO before any arithmetic is attempted.
 */
package com.eldano.jhaven.method;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.exception.ExpressionEngineException;
import org.ifmc.qms.expression.engine.method.Method;
import org.ifmc.qms.expression.engine.utils.DateUtils;

@Metainfo(name="GetFibAdminMinutes",
methodType = Metainfo.MethodType.MEASURES,
core = false,
result = Metainfo.Type.NUMBER,
description = "",
arguments = {
	 @Argument(
		description = "Enter first date question code.",
		 type = Metainfo.Type.DATE,
		 mask = "")
	 ,
	 @Argument(
		description = "Enter first time question code.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	 ,
	 @Argument(
		description = "Enter second date question code.",
		 type = Metainfo.Type.DATE,
		 mask = "")
	 ,
	 @Argument(
			description = "Enter second time question code.",
			 type = Metainfo.Type.STRING,
			 mask = "")
	 ,
	 @Argument(
		description = "A format of the dates.",
		 type = Metainfo.Type.STRING,
		 mask = "")
	}
,
usage = "GetFibAdminMinutes(FIBADMINDT,FIBADMINTM,ARRVLDATE,ARRVLTIME,MM-dd-yyyy)")
public class GetFibAdminMinutes extends Method {

	@Override
	protected Integer internalExecute(Context ctx) throws ExpressionEngineException {
		// Argument positions follow the declared order: first date, first time, second date,
		// second time, format.
		int _dateIndex1 = 0;
		int _timeIndex1 = 1;
		int _dateIndex2 = 2;
		int _timeIndex2 = 3;
		int _dateFormatIndex = 4;
		
		String dateStr1 = parseSingleValueArgument(_dateIndex1);
		String timeStr1 = parseSingleValueArgument(_timeIndex1);
		String dateStr2 = parseSingleValueArgument(_dateIndex2);
		String timeStr2 = parseSingleValueArgument(_timeIndex2);
		String dateFormat = parseSingleValueArgument(_dateFormatIndex);
	
		if (!DateUtils.isValidDate(dateStr1, dateFormat) || !DateUtils.isValidDate(dateStr2, dateFormat) 
				|| !DateUtils.isValidTime(timeStr1) || !DateUtils.isValidTime(timeStr2)) {
			throw createMethodException("One of the dates or times received are not valid " + dateStr1+" , "+ dateStr2+" , "+ timeStr1+" , "+ timeStr2, ExpressionEngineException.Severity.INFO);
		}
		
		// The helper takes each time before its date, so the pairs are reordered here; swapping
		// them would pass dates where times are expected.
		return ValidationUtils.handleDateDiffWithMinutes(timeStr1, dateStr1, timeStr2, dateStr2, dateFormat);
	}
}
