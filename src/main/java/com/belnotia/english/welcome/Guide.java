/*
 * An Activity subclass that adds no behaviour or layout of its own.
 */
package com.belnotia.english.welcome;

import android.app.Activity;

public class Guide extends Activity{

}
