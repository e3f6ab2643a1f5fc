package rdrequest;

import org.simpleframework.xml.Root;

/** The demographic block of a PidOptions request (Demo); the caller's XML is only read to check it. */
@Root(name = "Demo", strict = false)
public class Demographics {
}
