package app.start;

import org.junit.After;
import org.junit.Before;

import standin.cloud.CloudServer;

/** The cloud stand-in, holding the account ann / Pw-secret-1, for each test of a class that extends this. */
public abstract class CloudSetup {
    protected CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Screens.startCloud();
        cloud.addAccount("ann", "Pw-secret-1", "ann@example.org");
    }

    @After
    public void tearDown() throws Exception {
        Screens.end(cloud);
    }
}
