package tmp;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void res() {
    Context c = RuntimeEnvironment.getApplication();
    assertEquals("Naaz Telecom", c.getString(c.getResources().getIdentifier("app_name","string",c.getPackageName())));
    System.out.println("PATH=" + System.getenv("PATH"));
  }
}
