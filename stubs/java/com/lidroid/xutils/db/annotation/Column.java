/* Stand-in for xUtils' @Column: names the table column a field is stored in, when it differs
 * from the field name. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * Unlike xUtils' Column, this stub has no defaultValue element.
     */
    String column();
}
