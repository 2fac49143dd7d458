package com.eldano.jhaven.method;

import org.ifmc.qms.expression.engine.adapter.Context;
import org.ifmc.qms.expression.engine.annotation.Argument;
import org.ifmc.qms.expression.engine.annotation.Metainfo;
import org.ifmc.qms.expression.engine.method.Method;

@Metainfo(
		name = "ValidatePatientHIC",
		result = Metainfo.Type.BOOLEAN, 
		core = false, 
		methodType=Metainfo.MethodType.EDIT, 
		description = "Evaluates the Patient HIC. Returns true if the letters are uppercase and:-" + 
				"The length is greater than 6 and less than 12, " +
				"Length = 7, with 1 alpha + 6 numeric" + 
				"Length = 8, with 2 alpha + 6 numeric," +
				"Length = 9, with 3 alpha + 6 numeric," +
				"Length = 10, with 1 alpha + 9 numeric, or 9 numeric + 1 alpha," +
				"Length = 11, with 2 alpha + 9 numeric, or 9 numeric + 2 alpha, or 9 numeric + 1 alpha + 1 numeric" +
				"Length = 12, with 3 alpha + 9 numeric" +
				"", 
		arguments = {
				@Argument(type = Metainfo.Type.STRING, mask = "hh:mm", description = "The variable of the Patient ID")},
		usage = "ValidatePatientHIC(PTHIC),PTHIC = AAB4322Returns false.")

public class ValidatePatientHIC extends Method{

	// The checks run in order, and any earlier rejection wins over the length-specific shape
	// checks below.
	protected Boolean internalExecute(Context ctx) {
		int argumentIndex = 0;
		String patientIDString = parseSingleValueArgument(argumentIndex);
		int columnSize = 0;
		if (patientIDString!=null) columnSize = patientIDString.length();
		// When isDataEntered is false, every check is skipped and the method returns true.
		if(isDataEntered(patientIDString)){
			if ( columnSize < 7 || columnSize > 12) {
				return false;
			}
			if (!validateRegExPattern(patientIDString, "^[0-9A-Z]*$")) {
				// Column contains characters other than digits and uppercase letters
				return false;
			}
			if (validateRegExPattern(patientIDString, "^[0-9]*$") || validateRegExPattern(patientIDString, "^[A-Z]*$")) {
				// Column contains only numbers or alphas
				return false;
			}
			// Values made only of nines and letters are rejected, so "A999999" fails even though
			// it fits the length 7 shape, while "A123456" passes.
			if (validateRegExPattern(patientIDString, "^[9A-Z]*$")) {
				// Column contains only nines and alphas
				return false;
			}
			// The length is already known, so each [0-9]* is fixed in size: length 7 means 1
			// letter then exactly 6 digits.
			if(columnSize == 7) { // length of 7
				if(!validateRegExPattern(patientIDString, "^[A-Z][0-9]*$")) {
					// Must start with 1 alpha and then numeric
					return false;
				}
			}
			else if (columnSize == 8){
				if (!validateRegExPattern(patientIDString, "^[A-Z][A-Z][0-9]*$")) {
					// Must start with 2 alphas and then numeric
					return false;
				}
			}
			else if (columnSize == 9){
				if (!validateRegExPattern(patientIDString, "^[A-Z][A-Z][A-Z][0-9]*$")) {
					// Must start with 3 alphas and then numeric
					return false;
				}
			}
			else if (columnSize == 10) {
				// Lengths 10 and 11 return at once because all the general checks above have
				// already passed.
				if (validateRegExPattern(patientIDString, "^[A-Z][0-9]*$") || validateRegExPattern(patientIDString, "^[0-9]{9}[A-Z]$")) {
					// It can start with 1 alpha and numeric or numeric for 9 digits and then end with 1 alpha
					return true;
				}
				return false;
			}
			else if (columnSize == 11) {
				// The first pattern accepts 9 digits, then a letter, then a digit or letter, e.g.
				// "123456789AB" or "123456789A1".
				if (validateRegExPattern(patientIDString, "^[0-9]{9}[A-Z][0-9A-Z]$") || validateRegExPattern(patientIDString, "^[A-Z][A-Z][0-9]*$")) {
					// It can start with 2 alphas and then numeric or numeric for 9 digits and then alpha and then numeric or alpha
					return true;
				}
				return false;
			}
			else if (columnSize == 12) {
				if (!validateRegExPattern(patientIDString, "^[A-Z][A-Z][A-Z][0-9]*$")) {
					// It can start with 3 alphas and then numeric
					return false;
				}
			}
		}
		return true;
	}
}
