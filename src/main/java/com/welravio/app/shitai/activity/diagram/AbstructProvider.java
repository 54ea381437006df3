/*
 * Exposes a list of unspecified element type through getList for whoever implements it.
 */
package com.welravio.app.shitai.activity.diagram;

import java.util.List;

public interface AbstructProvider {

    public List<?> getList();

}
