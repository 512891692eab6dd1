// Stand-in for Capacitor (the plugin host): a JSON array handed back to the page.
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {}
