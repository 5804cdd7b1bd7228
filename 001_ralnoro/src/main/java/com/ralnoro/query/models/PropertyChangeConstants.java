package com.ralnoro.query.models;

/**
 * Areas and types are single bits meant to be ORed into masks and tested with AND.
 */
public interface PropertyChangeConstants
{
	// Areas that are changed.  Typically specified when changed, but can also 
	//  be used as a listener mask to callback only for an area of the model tree.
	int PCA_ALL              = 0xffff;
	/**
	 * Bit 0x1 is not assigned to any area.
	 */
	int PCA_DUPLICATE_ROWS   = 	 0x2;
	int PCA_RESULT_ITEMS	 = 	 0x4;
	int PCA_TABLES			 = 	 0x8;
	int PCA_JOINS			 = 	0x10;
	int PCA_RECORD_FILTERS	 = 	0x20;
	int PCA_GROUP_ITEMS		 = 	0x40;
	int PCA_GROUP_FILTERS	 = 	0x80;
	int PCA_ORDER_ITEMS		 = 	0x100;
	int PCA_UNION			 = 	0x200;
	int PCA_DATASOURCE		 = 	0x400;
	int PCA_OTHER			 = 	0x800;

	// Change conditions.
	int PCC_ALL              =    0x1;
	int PCC_ANY              =    0x2;
	int PCC_STRUCTURE        = 	  0x4;
	int PCC_DATA             =   0x8;

	// Change types.  Typically used as a mask so that a listener can effectively
	// 	say I'm only interested in structure changes related to selection changes.
	int PCT_ALL              =  0xffff;
	int PCT_ADD              =  0x1;
	int PCT_DELETE           =  0x2;
	int PCT_MOVE             =  0x4;
	int PCT_SELECTED         =  0x8;
	int PCT_OTHER            =  0x10;
	
	// Property change value types
	int PDC_INT_VALUE = 0;
	int PDC_STRING_VALUE = 1;
	int PDC_OBJECT_VALUE = 2;
}
