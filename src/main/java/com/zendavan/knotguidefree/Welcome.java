/*
 * Shows a welcome screen with a start button and a checkbox for hiding this screen, keeping the
 * checkbox state in mNeverShow and in its custom checkbox drawable. A start click writes that
 * choice to the database and then opens CategoriesList. The database is opened in onCreate and
 * closed in onDestroy.
 */
package com.zendavan.knotguidefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

public class Welcome extends Activity {
  
  /**
   * Mirrors the checkbox and is read only when the start button is clicked.
   */
  private boolean mNeverShow = false;
  
  private KnotGuideDB knotDB = null;
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    // Android requires this call before setContentView.
    requestWindowFeature (Window.FEATURE_NO_TITLE);
    knotDB = new KnotGuideDB (this);
    knotDB.open ();
    setContentView (R.layout.welcome);
    
    ImageButton startKnotGuideButton = (ImageButton)findViewById (R.id.start_knotguide);
    CheckBox checkBox = (CheckBox)findViewById (R.id.hide_welcome_checkbox);
    
    startKnotGuideButton.setOnClickListener (startKnotGuideButtonListener);
    
    // Sets the drawable and flag from the checkbox's state at creation; the listener registered
    // below handles every later change.
    if (checkBox.isChecked ()) {
      checkBox.setButtonDrawable (R.drawable.checkbox_checked);
      mNeverShow = true;
    }
    else {
      checkBox.setButtonDrawable (R.drawable.checkbox);
      mNeverShow = false;
    }
    checkBox.setOnCheckedChangeListener (checkBoxListener);
  }

  private View.OnClickListener startKnotGuideButtonListener = new View.OnClickListener () {

    public void onClick (View v) {
      // The flag is written on every click, so unchecking the box clears a hide flag saved
      // earlier.
      if (mNeverShow) {
        knotDB.setHideWelcomeFlag ();
      }
      else {
        knotDB.clearHideWelcomeFlag ();
      }
      startKnotGuide ();
    }
    
  };
  
  private CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener () {

    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
        buttonView.setButtonDrawable (R.drawable.checkbox_checked);
        mNeverShow = true;
      }
      else {
        buttonView.setButtonDrawable (R.drawable.checkbox);
        mNeverShow = false;
      }
    }
    
  };
  
  private void startKnotGuide () {
    Intent i = new Intent (this, CategoriesList.class);
    // Welcome is not finished here, so it stays beneath CategoriesList on the back stack.
    startActivityForResult (i, 0);
  }
  
  @Override
  protected void onDestroy () {
    super.onDestroy ();
    // Pairs with the open in onCreate.
    knotDB.close ();
  }
  
  @Override
  protected void finalize () {
    // onDestroy has closed the database already; closing it again does nothing.
    knotDB.close ();
    try {
      super.finalize ();
    }
    catch (Throwable e) {
      e.printStackTrace ();
    }
  }
  
}
