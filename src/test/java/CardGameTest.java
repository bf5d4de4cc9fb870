/*
 * Unit tests that drive CardGame directly, with no emulator. The helpers write hands, table plays
 * and raised hand indexes straight into its public arrays. The tests then call deal,
 * isBiddingOver, chooseBid, playCards, makeMove or playComputerTurn and check the arrays those
 * calls update. turn() and play() build a fresh game for each case, so cases within one test share
 * no state, and turn() leaves seat 0 as the landlord. computer() names the landlord in
 * turnIndex[0] and the seat to move in turnIndex[1]. A stack size of -1 is a pass and 0 is an
 * empty table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The game's rules, through CardGame's own entry points. Cards are {rank, suit}: rank 1
 * is the 3, 12 the A, 13 the 2 and 14 a joker (suit 1 small, 2 big).
 */
public class CardGameTest {
	private CardGame game = new CardGame();

	private static byte[][] cards(int[][] list) {
		// Every row array is 20 long, room for a landlord's full hand. Rows past the list stay {0,
		// 0}, and a list longer than 20 would throw.
		byte[][] out = new byte[20][2];
		for (int i = 0; i < list.length; i++) {
			out[i][0] = (byte) list[i][0];
			out[i][1] = (byte) list[i][1];
		}
		return out;
	}

	/** Gives the seat its hand, listed in the order the game sorts it. */
	private void hand(int seat, int[][] list) {
		game.hands[seat] = cards(list);
		// The game reads handSizes for the hand's length, not the array's length, so both must be
		// set together.
		game.handSizes[seat] = (byte) list.length;
	}

	/** Lays the seat's last play on the table. */
	private void table(int seat, int[][] list) {
		game.stacks[seat] = cards(list);
		game.stackSizes[seat] = (byte) list.length;
	}

	/** A new game after bidding, landlord 0 to move, seat 2's play on the table. */
	private void turn(int[][] onTable, int[][] inHand) {
		// Each call starts from a new game, so a previous case's hands, stacks and multiplier
		// cannot leak into this one.
		game = new CardGame();
		game.bidding = false;
		// With no cards on the table, seat 2's stack keeps its default and the landlord leads with
		// nothing to beat.
		if (onTable.length > 0) {
			table(2, onTable);
		}
		hand(0, inHand);
	}

	/** Player 0 raises the cards at these hand indexes and plays them. */
	private boolean play(int[][] onTable, int[][] inHand, int... raised) {
		turn(onTable, inHand);
		// These are positions in the hand, not ranks. An empty list raises nothing, which is how
		// the tests ask for a pass.
		game.selectedCards = new byte[raised.length];
		for (int i = 0; i < raised.length; i++) {
			game.selectedCards[i] = (byte) raised[i];
		}
		return game.playCards();
	}

	private static final int[][] NONE = {};

	@Test
	public void dealGivesSeventeenEachAndThreeBottomCardsEveryCardOnce() {
		game.deal();
		// Each card sets slot rank*5+suit, so ranks up to 14 and suits up to 4 fit in 75 slots;
		// for example, the big joker {14, 2} lands in slot 72.
		boolean[] seen = new boolean[15 * 5];
		int dealt = 0;
		for (int seat = 0; seat < 3; seat++) {
			assertEquals(17, game.handSizes[seat]);
			for (int i = 0; i < 17; i++) {
				seen[game.hands[seat][i][0] * 5 + game.hands[seat][i][1]] = true;
				dealt++;
			}
		}
		for (int i = 0; i < 3; i++) {
			seen[game.bottomCards[i][0] * 5 + game.bottomCards[i][1]] = true;
			dealt++;
		}
		int distinct = 0;
		// The loop covers 13 ranks of 4 suits plus 2 jokers, 54 cards. Each must have been seen,
		// and 54 cards were dealt, so each card was dealt exactly once.
		for (int rank = 1; rank <= 14; rank++) {
			for (int suit = 1; suit <= (rank == 14 ? 2 : 4); suit++) {
				assertTrue("card " + rank + "/" + suit, seen[rank * 5 + suit]);
				distinct++;
			}
		}
		assertEquals(54, dealt);
		assertEquals(54, distinct);
		assertTrue(game.bidding);
		assertEquals(game.turnIndex[0], game.turnIndex[1]);
	}

	@Test
	public void biddingEndsWithTheHighestBidderAsLandlordOrADealAgain() {
		game.deal();
		// A bid of 0 means the seat has not bid yet and -1 means it passed, so bidding cannot end
		// while seat 1 still holds 0.
		game.bids[0] = 1;
		game.bids[1] = 0;
		game.bids[2] = -1;
		assertFalse("seat 1 has not bid", game.isBiddingOver());

		// All three seats have now answered, and seat 1's 2 beats seat 0's 1. Seat 1 becomes
		// landlord, and bids[3] keeps the winning bid.
		game.bids[1] = 2;
		assertTrue(game.isBiddingOver());
		assertEquals(1, game.turnIndex[0]);
		assertEquals(2, game.bids[3]);
		assertFalse(game.bidding);
		// 17 dealt cards plus the 3 bottom cards make 20.
		assertEquals(20, game.handSizes[1]);
		for (int b = 0; b < 3; b++) {
			boolean taken = false;
			for (int i = 0; i < 20; i++) {
				taken |= game.hands[1][i][0] == game.bottomCards[b][0] && game.hands[1][i][1] == game.bottomCards[b][1];
			}
			assertTrue("bottom card " + b + " in the landlord's hand", taken);
		}
		assertEquals("the seat before the landlord, so the landlord leads", 0, game.turnIndex[1]);

		game.deal();
		// Every seat passed, so there is no landlord; finished marks that the round is dealt
		// again.
		game.bids[0] = -1;
		game.bids[1] = -1;
		game.bids[2] = -1;
		assertTrue(game.isBiddingOver());
		assertTrue("all passed: dealt again", game.finished);
	}

	@Test
	public void computerBidsAboveTheHighBidAndAThreeEndsBidding() {
		// Repeated over 40 deals. Whatever chooseBid picks for seat 1, only a pass or a 3 can top
		// the 2 already bid.
		for (int round = 0; round < 40; round++) {
			game.deal();
			game.turnIndex[1] = 1;
			game.bids[0] = 2;
			game.chooseBid();
			assertTrue("pass or 3 above a 2: " + game.bids[1], game.bids[1] == -1 || game.bids[1] == 3);
			if (game.bids[1] == 3) {
				// A 3 is the highest bid, so the last seat is made to pass and bidding is over.
				assertEquals("a 3 makes the seat still to bid pass", -1, game.bids[2]);
				assertTrue(game.isBiddingOver());
			}
		}
	}

	@Test
	public void aHigherHandOfTheSameTypeAndCountIsPlayed() {
		// Raising index 0 plays the 6 onto seat 0's stack. The 9 then moves down to index 0 and
		// the hand size drops from 2 to 1.
		assertTrue("single", play(new int[][] { { 5, 1 } }, new int[][] { { 6, 2 }, { 9, 1 } }, 0));
		assertEquals(1, game.handSizes[0]);
		assertEquals(1, game.stackSizes[0]);
		assertEquals(6, game.stacks[0][0][0]);
		assertEquals(9, game.hands[0][0][0]);

		assertTrue("pair", play(new int[][] { { 2, 1 }, { 2, 2 } }, new int[][] { { 7, 1 }, { 7, 3 } }, 0, 1));
		assertTrue("triple with a kicker",
				play(new int[][] { { 1, 1 }, { 5, 1 }, { 5, 2 }, { 5, 3 } }, new int[][] { { 2, 1 }, { 8, 1 }, { 8, 2 }, { 8, 4 } }, 0, 1, 2, 3));
		assertTrue("straight", play(new int[][] { { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 5, 1 } },
				new int[][] { { 2, 2 }, { 3, 2 }, { 4, 2 }, { 5, 2 }, { 6, 2 } }, 0, 1, 2, 3, 4));
		// Both jokers are rank 14, so the suit decides: 2 (big) beats 1 (small).
		assertTrue("big joker over small joker", play(new int[][] { { 14, 1 } }, new int[][] { { 14, 2 } }, 0));
	}

	@Test
	public void aWrongTypeCountOrValueIsRefusedAndTheHandStays() {
		// A value equal to the table's does not beat it, and a refused play leaves the hand as it
		// was.
		assertFalse("equal single", play(new int[][] { { 5, 1 } }, new int[][] { { 5, 2 } }, 0));
		assertEquals(1, game.handSizes[0]);
		assertFalse("triple on a pair", play(new int[][] { { 2, 1 }, { 2, 2 } }, new int[][] { { 7, 1 }, { 7, 2 }, { 7, 3 } }, 0, 1, 2));
		// A straight must match the table's length, so six cards cannot answer five.
		assertFalse("six-card straight on a five-card one", play(new int[][] { { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 5, 1 } },
				new int[][] { { 2, 2 }, { 3, 2 }, { 4, 2 }, { 5, 2 }, { 6, 2 }, { 7, 2 } }, 0, 1, 2, 3, 4, 5));
		assertFalse("no hand type", play(NONE, new int[][] { { 3, 1 }, { 8, 1 } }, 0, 1));
		// Ranks 9 to 13 would run up to the 2, which the game does not accept in a straight.
		assertFalse("no 2 in a straight", play(NONE, new int[][] { { 9, 1 }, { 10, 1 }, { 11, 1 }, { 12, 1 }, { 13, 1 } }, 0, 1, 2, 3, 4));
		// Three consecutive pairs (10s, 11s, 12s) with two unrelated singles make 8 cards the game
		// does not treat as one hand type.
		assertFalse("three pairs and two singles", play(NONE,
				new int[][] { { 1, 1 }, { 2, 1 }, { 10, 1 }, { 10, 2 }, { 11, 1 }, { 11, 2 }, { 12, 1 }, { 12, 2 } }, 0, 1, 2, 3, 4, 5, 6, 7));
		assertFalse("the leader cannot pass", play(NONE, new int[][] { { 3, 1 } }));
		// With a single to beat, an empty selection is a pass. The stack becomes -1 and the card
		// stays in hand.
		assertTrue("a pass when there is a hand to beat", play(new int[][] { { 5, 1 } }, new int[][] { { 3, 1 } }));
		assertEquals(-1, game.stackSizes[0]);
		assertEquals(1, game.handSizes[0]);
	}

	@Test
	public void bombsAndTheRocketRaiseTheMultiplierOnlyWhenPlayed() {
		// Four 4s make the bomb; the 9 is a spare card left behind in hand.
		int[][] bombOf4s = { { 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 4 }, { 9, 1 } };
		assertTrue("bomb on a pair", play(new int[][] { { 12, 1 }, { 12, 2 } }, bombOf4s, 0, 1, 2, 3));
		assertEquals(2, game.multiplier);
		// Leading a bomb onto an empty table also doubles the multiplier, from 1 in the fresh game
		// to 2.
		assertTrue("leading a bomb", play(NONE, bombOf4s, 0, 1, 2, 3));
		assertEquals(2, game.multiplier);
		// The two jokers at indexes 1 and 2 form the rocket that beats the bomb of 10s; again the
		// fresh game's multiplier goes from 1 to 2.
		assertTrue("rocket on a bomb", play(new int[][] { { 8, 1 }, { 8, 2 }, { 8, 3 }, { 8, 4 } },
				new int[][] { { 3, 1 }, { 14, 1 }, { 14, 2 } }, 1, 2));
		assertEquals(2, game.multiplier);

		int[][] bombOf10s = { { 8, 1 }, { 8, 2 }, { 8, 3 }, { 8, 4 } };
		assertFalse("lower bomb", play(bombOf10s, bombOf4s, 0, 1, 2, 3));
		// A second call with the same raised cards is refused again and changes nothing. The
		// multiplier stays 1 and all 5 cards stay in hand.
		assertFalse("again", game.playCards());
		assertEquals("a refused bomb leaves the multiplier", 1, game.multiplier);
		assertEquals(5, game.handSizes[0]);
	}

	@Test
	public void makeMovePassesOnAHandToBeatAndLeadsTheLowestCardOtherwise() {
		int[][] three = { { 1, 2 }, { 6, 1 }, { 11, 3 } };
		// The landlord faces a single 4 and, under makeMove, passes instead of playing.
		turn(new int[][] { { 4, 1 } }, three);
		game.makeMove();
		assertEquals("the landlord's pass is a pass", -1, game.stackSizes[0]);
		assertEquals(3, game.handSizes[0]);

		turn(NONE, three);
		// Naming seat 1 as landlord makes seat 0 a farmer. With nothing to beat, its timed-out
		// move leads the first and lowest card, {1, 2}.
		game.turnIndex[0] = 1;
		game.makeMove();
		assertEquals("a farmer's timed-out lead", 2, game.handSizes[0]);
		assertEquals(1, game.stackSizes[0]);
		assertEquals(1, game.stacks[0][0][0]);
		assertEquals(2, game.stacks[0][0][1]);
	}

	/** Seat 1 or 2 takes a computer turn. */
	private void computer(int seat, int landlord) {
		game.turnIndex[0] = landlord;
		game.turnIndex[1] = seat;
		game.playComputerTurn();
	}

	@Test
	public void computerLeadsAHandAndFollowsWithTheLowestThatBeatsOrPasses() {
		// On an empty table the pair of 1s is led rather than the single 9.
		game = new CardGame();
		hand(1, new int[][] { { 1, 1 }, { 1, 2 }, { 9, 3 } });
		computer(1, 0);
		assertEquals("leads the pair", 2, game.stackSizes[1]);
		assertEquals(1, game.stacks[1][0][0]);
		assertEquals(1, game.stacks[1][1][0]);
		assertEquals(1, game.handSizes[1]);

		game = new CardGame();
		// The landlord's 5 is to beat. The 4 is too low, and the 7 is chosen over the 9 because it
		// is the lowest card that beats it.
		table(0, new int[][] { { 5, 1 } });
		hand(1, new int[][] { { 4, 1 }, { 7, 2 }, { 9, 3 } });
		computer(1, 0);
		assertEquals("beats the single with the lowest single above it", 7, game.stacks[1][0][0]);
		assertEquals(2, game.handSizes[1]);

		game = new CardGame();
		table(0, new int[][] { { 10, 1 } });
		hand(1, new int[][] { { 4, 1 }, { 7, 2 } });
		computer(1, 0);
		assertEquals("cannot beat: passes", -1, game.stackSizes[1]);
		assertEquals(2, game.handSizes[1]);

		game = new CardGame();
		// Both straights run 1 to 5, so the computer has nothing higher and passes.
		table(0, new int[][] { { 1, 1 }, { 2, 1 }, { 3, 1 }, { 4, 1 }, { 5, 1 } });
		hand(1, new int[][] { { 1, 2 }, { 2, 2 }, { 3, 2 }, { 4, 2 }, { 5, 2 } });
		computer(1, 0);
		assertEquals("an equal straight does not beat", -1, game.stackSizes[1]);

		game = new CardGame();
		// Cards 7 to 12 form a six-card straight, which is led instead of the single 1. Seat 2
		// then faces that straight, as the latest play, and passes with a 4 and a 6.
		hand(1, new int[][] { { 1, 1 }, { 7, 1 }, { 8, 1 }, { 9, 1 }, { 10, 1 }, { 11, 1 }, { 12, 1 } });
		hand(2, new int[][] { { 4, 1 }, { 6, 1 } });
		computer(1, 0);
		assertEquals("leads the straight to the A", 6, game.stackSizes[1]);
		computer(2, 0);
		assertEquals("the next one reads it and passes", -1, game.stackSizes[2]);
	}

	@Test
	public void aFarmerBombsTheLandlordButNotItsPartner() {
		int[][] fourFours = { { 2, 1 }, { 2, 2 }, { 2, 3 }, { 2, 4 }, { 3, 1 } };
		// The landlord's 5 was answered by partner seat 1's 2. Seat 2 holds a bomb but does not
		// bomb its partner, so the multiplier stays 1.
		table(0, new int[][] { { 5, 1 } });
		table(1, new int[][] { { 13, 1 } });
		hand(2, fourFours);
		computer(2, 0);
		assertEquals("passes on its partner's 2", -1, game.stackSizes[2]);
		assertEquals(1, game.multiplier);

		game = new CardGame();
		table(0, new int[][] { { 13, 1 } });
		// Seat 1 has passed, so the landlord's 2 is the hand to beat and seat 2 bombs it, doubling
		// the multiplier.
		game.stackSizes[1] = -1;
		hand(2, fourFours);
		computer(2, 0);
		assertEquals("bombs the landlord's 2", 4, game.stackSizes[2]);
		assertEquals(2, game.multiplier);
	}

	@Test
	public void theRoundScoresBidTimesMultiplierDoubledForASpring() {
		// Totals 0 to 2 are running totals and 3 to 5 are this round's scores, one per seat.
		game.bids[3] = 2;
		game.totals[0] = 10;
		game.totals[1] = 10;
		game.totals[2] = 10;
		game.bidding = false;
		hand(0, new int[][] { { 7, 1 } });
		game.selectedCards = new byte[] { 0 };
		// The landlord goes out with no farmer having played, a spring. Each farmer pays 2 x 1 x 2
		// = 4 and the landlord gains 8, so the running totals become 18, 6 and 6.
		assertTrue(game.playCards());
		assertTrue(game.finished);
		assertEquals("landlord out, no farmer played: spring", 8, game.totals[3]);
		assertEquals(-4, game.totals[4]);
		assertEquals(-4, game.totals[5]);
		assertEquals(18, game.totals[0]);
		assertEquals(6, game.totals[1]);
		assertEquals(6, game.totals[2]);

		game = new CardGame();
		// This time seat 1 is landlord, with bid 1 and the multiplier already at 2.
		game.bids[3] = 1;
		game.multiplier = 2;
		hand(1, new int[][] { { 3, 1 }, { 5, 1 }, { 8, 1 } });
		computer(1, 1);
		// Clearing seat 1's stack puts nothing on the table, so its next computer turn leads again
		// instead of facing its own play.
		game.stackSizes[1] = 0;
		computer(1, 1);
		game.stackSizes[1] = 0;
		hand(0, new int[][] { { 7, 1 } });
		// Seat 0, a farmer, goes out. The landlord has played twice, so there is no spring: each
		// farmer gets 1 x 2 = 2 and the landlord pays 4.
		game.turnIndex[1] = 0;
		game.selectedCards = new byte[] { 0 };
		assertTrue(game.playCards());
		assertEquals("farmer out, the landlord played twice", -4, game.totals[4]);
		assertEquals(2, game.totals[3]);
		assertEquals(2, game.totals[5]);
	}
}
