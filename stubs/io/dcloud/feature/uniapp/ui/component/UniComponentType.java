// Stand-in for the uni-app runtime's annotation (a host program that no registry serves): names the tag
// a component class is created for.
package io.dcloud.feature.uniapp.ui.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UniComponentType {
    String value();
}
