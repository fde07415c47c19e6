/*
 * Otto Bus subclass declared as an app-wide singleton AndroidAnnotations bean.
 */
package com.solritra.otto;

import com.squareup.otto.Bus;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class OttoBus extends Bus {

}
