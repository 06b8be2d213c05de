/*
 * Loads the knot guide's raw XML resource into the database through a SAX parse. parseKnotGuide
 * creates and opens a KnotGuideDB, then parses the resource with this handler. startElement turns
 * each knottype element into a Category and each knotname element into a Knot, passing each to
 * knotDB as soon as it is read. A missing attribute throws SAXException, which parseKnotGuide
 * logs, and the parse stops there. knotDB is set only by parseKnotGuide, so the callbacks rely on
 * being driven from it.
 */
package com.zendavan.knotguidefree;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {

  /**
   * Holds the attribute value currently being checked; it is reused for each attribute and each
   * element.
   */
  private String tmpVal;
  
  private KnotGuideDB knotDB = null;
  
  public void startElement (String uri, String name, String qName, Attributes atts) throws SAXException {
    // A fresh Category and Knot are built for every start tag, though at most one is filled.
    Category currentCategory = new Category ();
    Knot currentKnot = new Knot ();
    
    // name is the local name, compared after trimming and ignoring case, so "KnotType" also
    // matches.
    if (name.trim ().equalsIgnoreCase ("knottype")) { // get category
      tmpVal = atts.getValue ("typeid"); // typeid
      if (tmpVal != null) {
        // A non-numeric value throws NumberFormatException rather than SAXException.
        currentCategory.id = Integer.parseInt (tmpVal);
      }
      else {
        // The exception carries no message, so the log shows only its type.
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("name"); // name
      if (tmpVal != null) {
        currentCategory.name = tmpVal;
      }
      else {
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("thumbimg"); // thumbimg
      if (tmpVal != null) {
        currentCategory.thumbimg = tmpVal;
      }
      else {
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("description"); // description
      if (tmpVal != null) {
        currentCategory.description = tmpVal;
      }
      else {
        throw new SAXException ();
      }
      // A category is stored only once all four attributes are present.
      knotDB.addCategory (currentCategory);
    }
    else if (name.trim ().equalsIgnoreCase ("knotname")) { // get knot
      tmpVal = atts.getValue ("nameid"); // nameid
      if (tmpVal != null) {
        currentKnot.id = Integer.parseInt (tmpVal);
      }
      else {
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("name"); // name
      if (tmpVal != null) {
        currentKnot.name = tmpVal;
      }
      else {
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("thumbimg"); // thumbimg
      if (tmpVal != null) {
        currentKnot.thumbimg = tmpVal;
      }
      else {
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("description"); // description
      if (tmpVal != null) {
        currentKnot.description = tmpVal;
      }
      else {
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("typeid"); // typeid
      if (tmpVal != null) {
        // For example, "1,3" gives cat_ids {1, 3}; tokens are not trimmed, so "1, 3" fails in
        // parseInt on " 3".
        StringTokenizer tid = new StringTokenizer (tmpVal, ","); // tokenize cat_ids delimited by comma
        int tokens = tid.countTokens ();
        currentKnot.cat_ids = new int [tokens];
        for (int i = 0; i < tokens; i++) {
          currentKnot.cat_ids [i] = Integer.parseInt (tid.nextToken ());
        }
      }
      else {
        throw new SAXException ();
      }
      tmpVal = atts.getValue ("img"); // img
      if (tmpVal != null) {
        // For example, "a.png,b.png" gives two image names in file order; empty pieces between
        // commas are skipped.
        StringTokenizer img = new StringTokenizer (tmpVal, ","); // tokenize knot images delimited by comma
        int tokens = img.countTokens ();
        currentKnot.images = new String [tokens];
        for (int i = 0; i < tokens; i++) {
          currentKnot.images [i] = img.nextToken ();
        }
      }
      else {
        throw new SAXException ();
      }
      knotDB.addKnot (currentKnot);
    }
  }

  /**
   * Closing tags need no handling because every value comes from the start tag's attributes.
   */
  public void endElement (String uri, String name, String qName) throws SAXException {
    if (name.trim().equalsIgnoreCase("knottype")) {
      // nothing
    }
    else if (name.trim().equalsIgnoreCase("knotname")) {
      // nothing
    }
  }
  
  public void parseKnotGuide (Context ctx) {
    knotDB = new KnotGuideDB (ctx);
    SAXParserFactory spf = SAXParserFactory.newInstance ();
    spf.setNamespaceAware (true); // else the JDK's parser passes an empty localName (name)
    SAXParser sp;
    try {
      sp = spf.newSAXParser ();
      knotDB.open ();
      InputStream knotxml = ctx.getResources ().openRawResource (R.raw.knotguide);
      sp.parse (knotxml, this);
      // The stream is closed only when parsing completes without an exception.
      knotxml.close ();
    }
    catch (SAXException e) {
      Log.e ("KnotGuide", e.toString());
    }
    catch (IOException e) {
      Log.e ("KnotGuide", e.toString());
    }
    catch (ParserConfigurationException e) {
      Log.e ("KnotGuide", e.toString());
    }
    // Runs after a successful parse and after any of the three caught exceptions.
    knotDB.close ();
  }
  
}
