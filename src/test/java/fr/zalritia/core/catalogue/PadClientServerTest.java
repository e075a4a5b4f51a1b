package fr.zalritia.core.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.zalritia.core.clientServeur.exchange.CSE_Actions;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.holder.TerminalCaisseHolder;

/**
 * Job 69: the exchanges of the local client/server mode, each side running its own half of the CSE action:
 * the pad builds the request (emetteurCreate), the master answers (recepteurReply), the pad reads the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PadClientServerTest {

	@Before
	public void setUp() {
		CatalogueFixture.liteCompany();
	}

	@Test
	public void aClosedTillOnTheMasterIsReportedClosedOnThePad() {
		TerminalCaisseHolder.getInstance().setTerminalOpen(false);
		CSE_Actions.GetOpenningDatas pad = new CSE_Actions.GetOpenningDatas();
		SocketMsg request = pad.emetteurCreate();

		SocketMsg reply = new CSE_Actions.GetOpenningDatas().recepteurReply(request);

		assertEquals(CSE_Actions.OpenningResult.CLOSED, pad.emetteurManageResponse(reply));
		assertFalse("the pad does not sell on a closed till", TerminalCaisseHolder.getInstance().isTerminalOpen());
	}

	@Test
	public void aPadIsRefusedWhilePairingIsNotOpenOnTheMaster() {
		CSE_Actions.Connect pad = new CSE_Actions.Connect();
		SocketMsg reply = new CSE_Actions.Connect().recepteurReply(pad.emetteurCreate());

		assertEquals(-1, reply.getEndPoint());
		assertFalse(pad.emetteurManageResponse(reply).ok);
	}

	@Test
	public void pingIsAnsweredByTheOtherSide() {
		CSE_Actions.Ping pad = new CSE_Actions.Ping();
		SocketMsg reply = new CSE_Actions.Ping().recepteurReply(pad.emetteurCreate());
		assertTrue(pad.emetteurManageResponse(reply));
		assertFalse("any other answer is a failed ping", pad.emetteurManageResponse(new CSE_Actions.Answer(SocketMsg.ResponseInt.KO).emetteurCreate()));
	}
}
