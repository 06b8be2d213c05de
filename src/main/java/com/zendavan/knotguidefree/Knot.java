package com.zendavan.knotguidefree;

/**
 * 
 * This class is a simple container for a knot, its category ids and its images.
 *
 */
public class Knot {
	
    public int id;				
    public String name;		
    public String description;	
    public String thumbimg;
    /**
     * One entry for each category the knot belongs to.
     */
    public int[] cat_ids;
    public String[] images;
}
