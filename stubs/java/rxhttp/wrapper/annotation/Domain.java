// Stand-in for the RxHttp library: marks a static field that holds a named domain. The stand-in
// RxHttp class maps the name to its setDomainTo<Name>IfAbsent() method by hand.
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Domain {

    String name();
}
