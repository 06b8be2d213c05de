package com.zendavan.knotguidefree;

/**
 * 
 * This class is a simple container for a knot category.
 *
 */
public class Category {
	
    /**
     * Plain holder; public fields with no checks, left 0 or null unless set.
     */
    public int id;				
    public String name;		
    public String description;	
    public String thumbimg;
}
