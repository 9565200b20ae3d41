// Stand-in for afinal's ViewInject: names the view a field is bound to and the methods its events call.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/**
	 * Unlike afinal's, this stub has no longClick, itemLongClick, select or noSelected members.
	 */
	int id();

	/** Name of a public method (View) of the activity that a click calls. */
	String click() default "";

	/** Name of a method (AdapterView, View, int, long) of the activity that an item click calls. */
	String itemClick() default "";
}
