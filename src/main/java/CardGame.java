/*
 * Holds and advances the state of a three-player card game: a 54-card deck is shuffled and dealt
 * as 17 cards each, with three set aside. Players bid from 1 to 3, and the highest bidder takes
 * the three extra cards and leads. Each play goes into that player's stack slot and must beat the
 * latest positive stack of the two players before it, as classified by describeHand. A pass sets
 * the stack size to -1, and clearNextFlag resets the pass flags after two passes in a row. Player
 * 0 plays from selectedCards through playCards or makeMove, and other players use
 * playComputerTurn, whose finder helpers search the sorted hand at turnIndex[1], a field that no
 * method here advances between turns.
 */
import java.util.Random;

public final class CardGame {
  /**
   * Indexed [player][slot][0 rank, 1 suit]. Ranks run 1 to 14 and suits 1 to 4, with rank 0
   * marking an empty slot. Twenty slots fit a 17-card hand plus the three bottom cards.
   */
  public byte[][][] hands;
  /**
   * The three cards left after dealing, in the same [rank, suit] form, which isBiddingOver copies
   * into the bid winner's hand.
   */
  public byte[][] bottomCards;
  /**
   * Count of occupied slots per player. Because sortHands pushes empty slots to the end, the first
   * handSizes[p] slots hold the player's cards.
   */
  public byte[] handSizes;
  /**
   * Hand indexes (not cards) that player 0 has picked. updateSelection edits it and playCards
   * consumes and empties it.
   */
  public byte[] selectedCards;
  /**
   * Slots 0 to 2 hold each player's latest play. Slot p + 3 holds what slot p held before that
   * play or pass.
   */
  public byte[][][] stacks;
  /**
   * Card counts for stacks. For slots 0 to 2, -1 means the player passed and 0 means there is
   * nothing of theirs to beat.
   */
  public byte[] stackSizes;
  /**
   * Score factor, reset to 1 by resetState and raised by one for each four-of-a-kind or
   * two-rank-14 play.
   */
  public int multiplier;
  /**
   * The hand index that updateSelection adds to or removes from selectedCards.
   */
  public byte currentCard;
  /**
   * [0] is the bid winner once bidding ends (the random first bidder before that). [1] is the
   * player whose move the methods act on.
   */
  public int[] turnIndex;
  /**
   * [0..2] are per-player bids: 0 not yet bid, -1 passed, 1 to 3 a bid. [3] caches the highest,
   * which scoreRound uses as the stake.
   */
  public byte[] bids;
  /**
   * Set when a hand is emptied, or together with bidding when all three players pass.
   */
  public boolean finished;
  public boolean bidding;
  /**
   * [0..2] are running scores per player and [3..5] the last round's scores per player, both
   * written by scoreRound.
   */
  public int[] totals;
  public int roundCount;
  public int avatarIndex;
  private Random random;
  /**
   * Set to -1 by the constructor and not changed elsewhere in the class, so deal picks a random
   * first bidder every time.
   */
  private int dealerIndex;
  /**
   * Plays made this round per player (passes excluded). scoreRound reads it to decide whether to
   * double the scores.
   */
  private int[] playCounts;
  
  /**
   * Seeds the generator from the clock and allocates totals only here, so running scores survive
   * the resetState call that each deal makes.
   */
  public CardGame() {
    multiplier = 0;
    random = new Random();
    random.setSeed(System.currentTimeMillis());
    totals = new int[6];
    dealerIndex = -1;
    resetState();
  }
  
  /**
   * Reduces the absolute value of the next int modulo bound, so bound must be nonzero. A seed of 0
   * keeps the current sequence, and every caller here passes 0.
   */
  public final int nextRandom(long seed, int bound) {
    if (seed != 0L) {
      random.setSeed(seed);
    }
    return Math.abs(random.nextInt()) % bound;
  }
  
  /**
   * Reallocates all per-round state so nothing from the previous deal carries over. totals, random
   * and dealerIndex are left alone.
   */
  private void resetState() {
    hands = new byte[3][20][2];
    bottomCards = new byte[3][2];
    handSizes = new byte[3];
    playCounts = new int[3];
    stacks = new byte[6][20][2];
    stackSizes = new byte[6];
    selectedCards = new byte[0];
    turnIndex = new int[2];
    finished = false;
    bidding = true;
    currentCard = 0;
    multiplier = 1;
    bids = new byte[4];
  }
  
  public final void deal() {
    // shuffled is the deck order, and used marks the card numbers 0 to 53 already drawn.
    int[] shuffled = new int[54];
    int[] used = new int[54];
    resetState();
    random.setSeed(System.currentTimeMillis());
    for (int position = 0; position < 54; position++) {
      boolean pending = true;
      // Draws until an unused card number comes up, so each position gets a distinct card and
      // later positions take more draws as fewer numbers remain.
      while (pending) {
        int next = nextRandom(0L, 54);
        if (used[next] == 0) {
          shuffled[position] = next;
          used[next] = 1;
          pending = false;
        }
      }
    }
    int deckIndex = 0;
    // Deals 51 cards round-robin, 17 to each of the three hands. The remaining three are the
    // bottom cards for the winning bidder.
    for (int row = 0; row < 17; row++) {
      for (int col = 0; col < 3; col++) {
        int card = shuffled[deckIndex];
        // Card number c maps to rank c / 4 + 1 and suit c % 4 + 1, so 37 becomes rank 10, suit 2.
        // Only 52 and 53 give rank 14, with suits 1 and 2.
        hands[col][row][0] = (byte)((card / 4) + 1);
        hands[col][row][1] = (byte)((card % 4) + 1);
        handSizes[col]++;
        deckIndex++;
      }
    }
    for (int extra = 51; extra < 54; extra++) {
      int card = shuffled[deckIndex];
      bottomCards[extra - 51][0] = (byte)((card / 4) + 1);
      bottomCards[extra - 51][1] = (byte)((card % 4) + 1);
      deckIndex++;
    }
    // Picks the first bidder at random and makes that player the one to move.
    if (dealerIndex == -1) {
      turnIndex[0] = nextRandom(0L, 3);
      turnIndex[1] = turnIndex[0];
    }
    // Sorting right away orders each hand by rank and then suit, which countRanks and the finder
    // helpers rely on.
    sortHands();
  }
  
  /**
   * Makes a random bid for the player at turnIndex[1], and does nothing when that player is 0.
   */
  public final void chooseBid() {
    if (turnIndex[1] != 0) {
      byte max = 0;
      for (int i = 0; i < 3; i++) {
        if (max < bids[i]) {
          max = bids[i];
        }
      }
      // Starting max at 0 means passes (-1) never count, so bids[3] is 0 until someone bids.
      bids[3] = max;
      // No bid can top a 3, so the player's slot is left as it is.
      if (max >= 3) {
        return;
      }
      int remaining = 3 - bids[3];
      // nextRandom(0, 3) is 1 one time in three, and then the player passes. Otherwise the bid is
      // above the current maximum. Example: with a maximum of 1, remaining is 2 and the bid is 0
      // or 1, plus 1, plus 1, which is 2 or 3.
      if (nextRandom(0L, 3) != 1) {
        int add = nextRandom(0L, remaining) + 1 + bids[3];
        bids[turnIndex[1]] = (byte) add;
      } else {
        bids[turnIndex[1]] = -1;
      }
      // A bid of 3 ends bidding: every player still at 0 is marked as passed, so isBiddingOver
      // stops returning false.
      if (bids[turnIndex[1]] == 3) {
        for (int i = 0; i < 3; i++) {
          if (bids[i] == 0) {
            bids[i] = -1;
          }
        }
      }
    }
  }
  
  /**
   * Recomputes bids[3]. If everyone passed it sets finished and bidding again, so the caller
   * can redeal. It returns false while any player still has bid 0.
   */
  public final boolean isBiddingOver() {
    byte max = 0;
    int bestIndex = 0;
    // The strict comparison keeps the lowest index on a tie, and starting max at 0 ignores passes.
    for (int i = 0; i < 3; i++) {
      if (max < bids[i]) {
        max = bids[i];
        bestIndex = i;
      }
    }
    bids[3] = max;
    if (bids[0] == -1 && bids[1] == -1 && bids[2] == -1) {
      finished = true;
      bidding = true;
      return true;
    }
    if (bids[0] == 0 || bids[1] == 0 || bids[2] == 0) {
      return false;
    }
    finished = false;
    bidding = false;
    // The highest bidder becomes the bid winner used by tryPlayHand and scoreRound.
    turnIndex[0] = bestIndex;
    // The bid winner takes the three bottom cards into slots 17..19, which brings its hand to
    // 20.
    for (int i = 0; i < 3; i++) {
      hands[bestIndex][17 + i][0] = bottomCards[i][0];
      hands[bestIndex][17 + i][1] = bottomCards[i][1];
    }
    handSizes[bestIndex] = 20;
    // turnIndex[1] becomes the seat before the winner, wrapping 0 to 2. For a winner at 1 it
    // becomes 0.
    bestIndex--;
    if (bestIndex < 0) {
      bestIndex = 2;
    }
    turnIndex[1] = bestIndex;
    sortHands();
    return true;
  }
  
  /**
   * Keeps selectedCards as a set of hand indexes for player 0. Adding a duplicate or removing
   * an absent index leaves it unchanged.
   */
  public final void updateSelection(boolean add) {
    int length = selectedCards.length;
    if (add) {
      boolean found = false;
      for (int i = 0; i < length; i++) {
        if (selectedCards[i] == currentCard) {
          found = true;
          break;
        }
      }
      if (!found) {
        // Grows the array by one through a copy, with the new index placed last.
        byte[] buffer = new byte[length + 1];
        for (int i = 0; i < length; i++) {
          buffer[i] = selectedCards[i];
        }
        buffer[length] = currentCard;
        selectedCards = new byte[length + 1];
        for (int i = 0; i < length + 1; i++) {
          selectedCards[i] = buffer[i];
        }
      }
    } else {
      boolean found = false;
      for (int i = 0; i < length; i++) {
        if (selectedCards[i] == currentCard) {
          // Removal moves the last entry into the found slot and then drops the last slot, so
          // order is not kept. Example: {3, 5, 7} minus 3 becomes {7, 5, 7}, then {7, 5}.
          selectedCards[i] = selectedCards[length - 1];
          found = true;
          break;
        }
      }
      if (!found || length < 1) {
      } else {
        byte[] buffer = new byte[length - 1];
        for (int i = 0; i < length - 1; i++) {
          buffer[i] = selectedCards[i];
        }
        selectedCards = new byte[length - 1];
        for (int i = 0; i < length - 1; i++) {
          selectedCards[i] = buffer[i];
        }
      }
    }
  }
  
  /**
   * Prepares the table for the player after turnIndex[1]. That player's own stack stops counting,
   * and if turnIndex[1] and the player before it both passed, all pass flags in slots 0 to 2 are
   * reset to 0.
   */
  public final void clearNextFlag() {
    int index = turnIndex[1] + 1;
    if (index > 2) {
      index = 0;
    }
    stackSizes[index] = 0;
    boolean allClear = true;
    // From the next player, two steps back visit turnIndex[1] and then the player before it.
    // Example: with turnIndex[1] at 0, index starts at 1 and the loop checks 0, then 2.
    for (int i = 0; i < 2; i++) {
      index--;
      if (index < 0) {
        index = 2;
      }
      if (stackSizes[index] != -1) {
        allClear = false;
        break;
      }
    }
    if (allClear) {
      for (int i = 0; i < 3; i++) {
        if (stackSizes[i] == -1) {
          stackSizes[i] = 0;
        }
      }
    }
  }
  
  /**
   * Moves for the computer at turnIndex[1]. It leads with chooseBestPlay when there is nothing to
   * beat, and otherwise tries tryPlayHand and passes if that finds nothing.
   */
  public final boolean playComputerTurn() {
    byte[][] handCards = new byte[20][3];
    int stackIndex = findStackIndex();
    // countTopStack fills handCards with the cards to beat and returns their count, or -1 when
    // neither previous player has a positive stack.
    int count = countTopStack(handCards);
    if (count == -1) {
      chooseBestPlay();
      return true;
    }
    if (count > 0) {
      if (!tryPlayHand(handCards, count, stackIndex)) {
        // A pass archives the player's stack in slot + 3, empties it and sets its size to -1,
        // which findStackIndex and clearNextFlag read as a pass.
        for (int i = 0; i < 20; i++) {
          stacks[turnIndex[1] + 3][i][0] = stacks[turnIndex[1]][i][0];
          stacks[turnIndex[1] + 3][i][1] = stacks[turnIndex[1]][i][1];
          stacks[turnIndex[1]][i][0] = 0;
          stacks[turnIndex[1]][i][1] = 0;
        }
        stackSizes[turnIndex[1] + 3] = stackSizes[turnIndex[1]];
        stackSizes[turnIndex[1]] = -1;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Plays player 0's selection against the latest non-empty stack among the two previous players.
   * It returns false when the move is illegal, leaving state unchanged.
   */
  public final boolean playCards() {
    byte[][] stackCards = new byte[20][3];
    // selected receives [rank, suit] for each chosen hand index, in selection order.
    byte[][] selected = new byte[selectedCards.length][2];
    boolean hasStack = false;
    String stackRank = "";
    String selectedRank = null;
    // This reads hands[0] and playCounts[0] but writes stacks[turnIndex[1]], so these refer to the
    // same player only when turnIndex[1] is 0.
    int stackCount = countTopStack(stackCards);
    if (stackCount == -1) {
      hasStack = false;
    } else {
      hasStack = true;
      stackRank = describeHand(stackCount, stackCards);
    }
    for (int i = 0; i < selectedCards.length; i++) {
      for (int j = 0; j < handSizes[0]; j++) {
        // selectedCards holds hand indexes. These inner loops just match index j, so indexes at
        // or beyond handSizes[0] are silently skipped.
        if (j == selectedCards[i]) {
          selected[i][0] = hands[0][j][0];
          selected[i][1] = hands[0][j][1];
        }
      }
    }
    if (selectedCards.length != 0) {
      selectedRank = describeHand(selectedCards.length, selected);
      // describeHand returns "Z" for any card set that is not a recognised hand, and then nothing
      // changes.
      if (selectedRank.charAt(0) == 'Z') {
        return false;
      }
      // Playing an "A" hand (two rank-14 cards) or a "B" hand (four of a kind) increments
      // multiplier, once the play is allowed.
      boolean bomb = selectedRank.charAt(0) == 'A' || selectedRank.charAt(0) == 'B';
      // With nothing to beat, any recognised hand may be played.
      if (!hasStack) {
        if (bomb) {
          multiplier++;
        }
        int left = handSizes[0] - selectedCards.length;
        // Emptying the hand ends the round and scores it before the cards are moved. scoreRound
        // reads playCounts, which is then incremented afterwards.
        if (left == 0) {
          finished = true;
          scoreRound();
        } else if (left < 0) {
          return false;
        }
        // The player's old stack goes to slot + 3 before the selection becomes the new stack, the
        // same steps commitPlay takes.
        for (int i = 0; i < 20; i++) {
          stacks[turnIndex[1] + 3][i][0] = stacks[turnIndex[1]][i][0];
          stacks[turnIndex[1] + 3][i][1] = stacks[turnIndex[1]][i][1];
          stacks[turnIndex[1]][i][0] = 0;
          stacks[turnIndex[1]][i][1] = 0;
        }
        stackSizes[turnIndex[1] + 3] = stackSizes[turnIndex[1]];
        stackSizes[turnIndex[1]] = 0;
        for (int i = 0; i < selectedCards.length; i++) {
          stacks[turnIndex[1]][i][0] = selected[i][0];
          stacks[turnIndex[1]][i][1] = selected[i][1];
        }
        stackSizes[turnIndex[1]] = (byte) selectedCards.length;
        // Hand slots are zeroed by index before handSizes shrinks, and sortHands then moves the
        // emptied slots to the end.
        for (int i = 0; i < selectedCards.length; i++) {
          for (int j = 0; j < handSizes[0]; j++) {
            if (j == selectedCards[i]) {
              hands[0][j][0] = 0;
              hands[0][j][1] = 0;
            }
          }
        }
        handSizes[0] -= selectedCards.length;
        selectedCards = new byte[0];
        playCounts[0]++;
        sortHands();
        return true;
      }
      // Labels are a type letter plus a one-based rank, so substring(1) is the rank as text. For
      // example, "D7" gives "7".
      char stackType = stackRank.charAt(0);
      char selectedType = selectedRank.charAt(0);
      String stackValue = stackRank.substring(1);
      String selectedValue = selectedRank.substring(1);
      boolean allowed = false;
      // The two-rank-14 hand beats anything. A four-of-a-kind beats every other type, and beats
      // another four-of-a-kind only with a higher rank.
      if (selectedType == 'A') {
        allowed = true;
      } else if (selectedType == 'B') {
        if (stackType == 'A') {
          allowed = false;
        } else if (stackType == 'B') {
          if (Byte.parseByte(stackValue) < Byte.parseByte(selectedValue)) {
            allowed = true;
          }
        } else {
          allowed = true;
        }
      } else if (stackType != selectedType) {
        allowed = false;
      } else if (stackCount == selectedCards.length) {
        if (Byte.parseByte(stackValue) < Byte.parseByte(selectedValue)) {
          allowed = true;
        } else if (stackValue.equals("14") && selectedValue.equals("14")) {
          if (stackType == 'C') {
            if (selected[0][1] == 2) {
              allowed = true;
            }
          }
        }
      }
      if (!allowed) {
        return false;
      }
      if (bomb) {
        multiplier++;
      }
      int left = handSizes[0] - selected.length;
      if (left == 0) {
        finished = true;
        scoreRound();
      } else if (left < 0) {
        return false;
      }
      for (int i = 0; i < 20; i++) {
        stacks[turnIndex[1] + 3][i][0] = stacks[turnIndex[1]][i][0];
        stacks[turnIndex[1] + 3][i][1] = stacks[turnIndex[1]][i][1];
        stacks[turnIndex[1]][i][0] = 0;
        stacks[turnIndex[1]][i][1] = 0;
      }
      stackSizes[turnIndex[1] + 3] = stackSizes[turnIndex[1]];
      stackSizes[turnIndex[1]] = 0;
      for (int i = 0; i < selectedCards.length; i++) {
        stacks[turnIndex[1]][i][0] = selected[i][0];
        stacks[turnIndex[1]][i][1] = selected[i][1];
      }
      stackSizes[turnIndex[1]] = (byte) selectedCards.length;
      for (int i = 0; i < selectedCards.length; i++) {
        for (int j = 0; j < handSizes[0]; j++) {
          if (j == selectedCards[i]) {
            hands[0][j][0] = 0;
            hands[0][j][1] = 0;
          }
        }
      }
      handSizes[0] -= selectedCards.length;
      selectedCards = new byte[0];
      playCounts[0]++;
      sortHands();
      return true;
    }
    // An empty selection is a pass, which is refused when there is no stack to beat.
    if (!hasStack) {
      return false;
    }
    for (int i = 0; i < 20; i++) {
      stacks[turnIndex[1] + 3][i][0] = stacks[turnIndex[1]][i][0];
      stacks[turnIndex[1] + 3][i][1] = stacks[turnIndex[1]][i][1];
      stacks[turnIndex[1]][i][0] = 0;
      stacks[turnIndex[1]][i][1] = 0;
    }
    stackSizes[turnIndex[1] + 3] = stackSizes[turnIndex[1]];
    // -1 records the pass for findStackIndex and clearNextFlag.
    stackSizes[turnIndex[1]] = -1;
    sortHands();
    return true;
  }
  
  /**
   * Takes an automatic action for player 0. During bidding it records a pass and lets chooseBid
   * act for turnIndex[1]. Otherwise it plays hand index 0 when leading and passes when there is a
   * stack to beat.
   */
  public final void makeMove() {
    if (bidding && !finished) {
      bids[0] = -1;
      chooseBid();
      return;
    }
    if (findStackIndex() == -1) {
      // After sortHands, index 0 is the lowest-rank, lowest-suit card, and describeHand labels any
      // single card "C".
      selectedCards = new byte[1];
      selectedCards[0] = 0;
    } else {
      selectedCards = new byte[0];
    }
    playCards();
  }
  
  /**
   * Leads with the largest structured hand found, trying the mixed runs first, then triple
   * sequences, pair sequences, straights, and smaller hands. The two hands that increase
   * multiplier are tried last.
   */
  private void chooseBestPlay() {
    // cards receives [rank, suit, hand index] rows. With startFresh true, no finder reads outRank,
    // since each scan starts at group 0.
    byte[][] cards = new byte[20][3];
    byte[] outRank = new byte[2];
    if (findMixedRun(true, 20, cards, outRank)) {
      commitPlay(20, cards);
    } else if (findMixedRun(true, 16, cards, outRank)) {
      commitPlay(16, cards);
    } else if (findMixedRun(true, 15, cards, outRank)) {
      commitPlay(15, cards);
    } else if (findMixedRun(true, 12, cards, outRank)) {
      commitPlay(12, cards);
    } else if (findMixedRun(true, 10, cards, outRank)) {
      commitPlay(10, cards);
    } else if (findMixedRun(true, 8, cards, outRank)) {
      commitPlay(8, cards);
    } else {
      // size counts triples, so this tries 18 cards down to 6.
      for (int size = 6; size > 1; size--) {
        if (findTripleSequence(true, 3 * size, cards, outRank)) {
          commitPlay(3 * size, cards);
          return;
        }
      }
      // Ten pairs down to three, so 20 cards down to 6.
      for (int size = 10; size > 2; size--) {
        if (findPairSequence(true, 2 * size, cards, outRank)) {
          commitPlay(2 * size, cards);
          return;
        }
      }
      // Straights from 12 cards down to 5.
      for (int size = 12; size >= 5; size--) {
        if (findSequence(true, size, cards, outRank)) {
          commitPlay(size, cards);
          return;
        }
      }
      // A triple with a pair (5 cards) is tried before a triple with a single (4 cards).
      if (findTripleWithKicker(true, 5, cards, outRank)) {
        commitPlay(5, cards);
      } else if (findTripleWithKicker(true, 4, cards, outRank)) {
        commitPlay(4, cards);
      } else if (findThreeOfKind(true, cards, outRank)) {
        commitPlay(3, cards);
      } else if (findFourWithTwo(true, 8, cards, outRank)) {
        commitPlay(8, cards);
      } else if (findFourWithTwo(true, 6, cards, outRank)) {
        commitPlay(6, cards);
      } else if (findTwoOfKind(true, cards, outRank)) {
        commitPlay(2, cards);
      } else if (findSingleCard(true, cards, outRank, 0)) {
        commitPlay(1, cards);
      } else if (findFourOfKind(true, cards, outRank)) {
        // The multiplier rises before commitPlay, as it does in playCards for these two hands.
        multiplier++;
        commitPlay(4, cards);
      } else if (findJokerPair(cards)) {
        multiplier++;
        commitPlay(2, cards);
      }
    }
  }
  
  /**
   * Tries to beat the stack's hand type with the same type, searching from the stack's value
   * upward. Failing that, it tries a bomb ("B", above the stack's own when that is a bomb) or the
   * two-rank-14 hand, but only when the stack belongs to the bid winner.
   */
  private boolean tryPlayHand(byte[][] stackCards, int count, int stackIndex) {
    byte[][] cards = new byte[20][3];
    byte[] outRank = new byte[2];
    String rank = describeHand(count, stackCards);
    // outRank[0] is the stack's one-based label. Finders use it as a zero-based group index, which
    // is the next rank up, so only strictly higher ranks are found. Example: "D5" makes
    // findTwoOfKind start at group 5, which is rank 6.
    outRank[0] = Byte.parseByte(rank.substring(1));
    switch (rank.charAt(0)) {
      // No hand beats the two-rank-14 hand, so the computer passes.
      case 'A':
        return false;
      case 'B':
        if (findFourOfKind(false, cards, outRank)) {
          multiplier++;
          commitPlay(4, cards);
          return true;
        }
        break;
      case 'C':
        if (findSingleCard(false, cards, outRank, stackIndex)) {
          commitPlay(1, cards);
          return true;
        }
        break;
      case 'D':
        if (findTwoOfKind(false, cards, outRank)) {
          commitPlay(2, cards);
          return true;
        }
        break;
      case 'E':
        if (findThreeOfKind(false, cards, outRank)) {
          commitPlay(3, cards);
          return true;
        }
        break;
      // F is a triple with one single (4 cards) and L a triple with a pair (5 cards). Both go
      // through findTripleWithKicker with the stack's count.
      case 'F':
        if (findTripleWithKicker(false, count, cards, outRank)) {
          commitPlay(count, cards);
          return true;
        }
        break;
      case 'G':
        if (findSequence(false, count, cards, outRank)) {
          commitPlay(count, cards);
          return true;
        }
        break;
      case 'H':
        if (findPairSequence(false, count, cards, outRank)) {
          commitPlay(count, cards);
          return true;
        }
        break;
      case 'I':
        if (findTripleSequence(false, count, cards, outRank)) {
          commitPlay(count, cards);
          return true;
        }
        break;
      case 'J':
        if (findMixedRun(false, count, cards, outRank)) {
          commitPlay(count, cards);
          return true;
        }
        break;
      case 'K':
        if (findFourWithTwo(false, count, cards, outRank)) {
          commitPlay(count, cards);
          return true;
        }
        break;
      case 'L':
        if (findTripleWithKicker(false, count, cards, outRank)) {
          commitPlay(count, cards);
          return true;
        }
        break;
    }
    // stackIndex is one of the other two players, so this fallback runs only when the stack
    // belongs to the bid winner and the current player is someone else.
    if (stackIndex == turnIndex[0]) {
      // Against a four-of-a-kind the search continues above its rank. Against anything else, the
      // lowest four-of-a-kind held is used.
      if (findFourOfKind(rank.charAt(0) != 'B', cards, outRank)) {
        multiplier++;
        commitPlay(4, cards);
        return true;
      }
      if (findJokerPair(cards)) {
        multiplier++;
        commitPlay(2, cards);
        return true;
      }
    }
    return false;
  }
  
  /**
   * Walks backward over the two other players and returns the first one found that has a positive
   * stack size, the owner of the stack that countTopStack returns, or -1.
   */
  private int findStackIndex() {
    int topIndex = -1;
    int index = turnIndex[1];
    for (int i = 0; i < 2; i++) {
      index--;
      if (index < 0) {
        index = 2;
      }
      // Testing > 0 skips both passes (-1) and empty stacks (0).
      if (stackSizes[index] > 0) {
        topIndex = index;
        break;
      }
    }
    return topIndex;
  }
  
  /**
   * Like findStackIndex, this takes the first stack found walking backward, so it returns the
   * immediately previous player's stack when that player has one. It copies the cards with their
   * positions into outCards[j][2].
   */
  private int countTopStack(byte[][] outCards) {
    int index = turnIndex[1];
    for (int i = 0; i < 2; i++) {
      index--;
      if (index < 0) {
        index = 2;
      }
      if (stackSizes[index] > 0) {
        for (int j = 0; j < stackSizes[index]; j++) {
          outCards[j][0] = stacks[index][j][0];
          outCards[j][1] = stacks[index][j][1];
          outCards[j][2] = (byte) j;
        }
        return stackSizes[index];
      }
    }
    // Returns -1 when neither previous player has cards to beat. Any count returned is positive.
    return -1;
  }
  
  // Returns a hand type letter followed by its rank value, or "Z" for an invalid hand.
  private String describeHand(int count, byte[][] cards) {
    // groups[i] describes rank i + 1, so groups[13] is rank 14.
    byte[][] groups = new byte[14][3];
    String handLabel = "";
    countRanks(count, cards, groups);
    // Two rank-14 cards form hand "A", checked before anything else.
    if (groups[13][0] == 2 && count == 2) {
      return "A14";
    }
    // With four cards, four of a kind gives "B" and a triple plus one other card gives "F".
    // Anything else is invalid.
    if (count == 4) {
      boolean found = false;
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] == 4) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        return new StringBuffer().append("B").append(handLabel).toString();
      }
      found = false;
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] == 3) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        return new StringBuffer().append("F").append(handLabel).toString();
      }
      return "Z";
    }
    // A single takes its own rank as its label, so a rank-14 card gives "C14".
    if (count == 1) {
      return new StringBuffer().append("C").append(cards[0][0]).toString();
    }
    // Pairs are only sought among ranks 1 to 13, because a rank-14 pair already returned "A".
    if (count == 2) {
      boolean found = false;
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] == 2) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        return new StringBuffer().append("D").append(handLabel).toString();
      }
      return "Z";
    }
    if (count == 3) {
      boolean found = false;
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] == 3) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        return new StringBuffer().append("E").append(handLabel).toString();
      }
      return "Z";
    }
    // With five cards, "L" needs a triple and no group of one or four among ranks 1 to 13, which
    // leaves a pair.
    if (count == 5) {
      boolean found = false;
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] == 3) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        int alone = 1;
        for (int i = 0; i < 13; i++) {
          if (groups[i][0] > 0) {
            if (groups[i][0] == 1) {
              alone = 0;
              break;
            }
            if (groups[i][0] == 4) {
              alone = 0;
              break;
            }
          }
        }
        if (alone == 1) {
          return new StringBuffer().append("L").append(handLabel).toString();
        }
      }
      found = false;
      // A 5-card straight must be five distinct consecutive ranks among ranks 1..12. The label is
      // the one-based rank of the last matching start, as for every hand type.
      for (int i = 0; i < 13 - count; i++) {
        int allSeen = 1;
        for (int j = i; j < i + count; j++) {
          if (groups[j][0] != 1) {
            allSeen = 0;
            break;
          }
          if (groups[j][0] == 0) {
            allSeen = 0;
            break;
          }
        }
        if (allSeen == 1) {
          handLabel = String.valueOf(i + 1);
          found = true;
        }
      }
      if (found) {
        return new StringBuffer().append("G").append(handLabel).toString();
      }
      return "Z";
    }
    // count is at least 6 here, since counts 1 to 5 have returned. A straight needs count
    // consecutive groups of exactly one card, which is then the whole hand. Example: six cards of
    // ranks 3 to 8 give "G3".
    boolean found = false;
    for (int i = 0; i < 13 - count; i++) {
      int allSeen = 1;
      for (int j = i; j < i + count; j++) {
        if (j > 11) {
          break;
        }
        if (groups[j][0] != 1) {
          allSeen = 0;
          break;
        }
        if (groups[j][0] == 0) {
          allSeen = 0;
          break;
        }
      }
      if (allSeen == 1) {
        handLabel = String.valueOf(i + 1);
        found = true;
        break;
      }
    }
    if (found) {
      return new StringBuffer().append("G").append(handLabel).toString();
    }
    // A pair sequence needs count / 2 consecutive groups of at least two cards. With count cards
    // in total, each group has exactly two. Example: 6, 6, 7, 7, 8, 8 gives "H6".
    if (count % 2 == 0) {
      found = false;
      for (int i = 0; i < 13 - count / 2; i++) {
        int allSeen = 1;
        for (int j = i; j < i + count / 2; j++) {
          if (j > 11) {
            break;
          }
          if (groups[j][0] < 2) {
            allSeen = 0;
            break;
          }
          if (groups[j][0] == 0) {
            allSeen = 0;
            break;
          }
        }
        if (allSeen == 1) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        return new StringBuffer().append("H").append(handLabel).toString();
      }
    }
    // A triple sequence works the same way with groups of three. Example: nine cards forming
    // triples of ranks 4, 5 and 6 give "I4".
    if (count % 3 == 0) {
      found = false;
      for (int i = 0; i < 13 - count / 3; i++) {
        int allSeen = 1;
        for (int j = i; j < i + count / 3; j++) {
          if (j > 11) {
            break;
          }
          if (groups[j][0] < 3) {
            allSeen = 0;
            break;
          }
          if (groups[j][0] == 0) {
            allSeen = 0;
            break;
          }
        }
        if (allSeen == 1) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        return new StringBuffer().append("I").append(handLabel).toString();
      }
    }
    // A mixed run has 2 consecutive triples in 8 or 10 cards, 3 in 12 or 15, and 4 in 16 or 20.
    // The remaining cards are singles for 8, 12 and 16, and pairs for 10, 15 and 20.
    if (count == 8 || count == 10 || count == 12 || count == 15 || count == 16 || count == 20) {
      int straightLength = 0;
      if (count == 8 || count == 10) {
        straightLength = 2;
      } else if (count == 12 || count == 15) {
        straightLength = 3;
      } else {
        straightLength = 4;
      }
      found = false;
      for (int i = 0; i < 13 - straightLength; i++) {
        int allSeen = 1;
        for (int j = i; j < i + straightLength; j++) {
          if (j > 11) {
            break;
          }
          if (groups[j][0] != 3) {
            allSeen = 0;
            break;
          }
          if (groups[j][0] == 0) {
            allSeen = 0;
            break;
          }
        }
        if (allSeen == 1) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      // Rejects any group of the wrong size for the attachment kind: 2 or 4 cards when singles are
      // attached, 1 or 4 cards when pairs are. Example: triples of 5 and 6 plus singles 9 and 11
      // give "J5".
      if (found) {
        for (int i = 0; i < 13; i++) {
          if (groups[i][0] > 0) {
            if ((groups[i][0] == 2 || groups[i][0] == 4) && (count == 8 || count == 12 || count == 16)) {
              found = false;
              break;
            }
            if ((groups[i][0] == 1 || groups[i][0] == 4) && (count == 10 || count == 15 || count == 20)) {
              found = false;
              break;
            }
          }
        }
        if (found) {
          return new StringBuffer().append("J").append(handLabel).toString();
        }
      }
    }
    // Six or eight cards with four of a kind, searched among ranks 1 to 12 only. The hand is "K"
    // unless another group has 2 or 3 cards (count 6) or 1 or 3 cards (count 8).
    if (count == 6 || count == 8) {
      found = false;
      for (int i = 0; i < 12; i++) {
        if (groups[i][0] == 4 && groups[i][0] > 0) {
          handLabel = String.valueOf(i + 1);
          found = true;
          break;
        }
      }
      if (found) {
        for (int i = 0; i < 13; i++) {
          if (groups[i][0] > 0) {
            if ((groups[i][0] == 2 || groups[i][0] == 3) && count == 6) {
              found = false;
              break;
            }
            if ((groups[i][0] == 1 || groups[i][0] == 3) && count == 8) {
              found = false;
              break;
            }
          }
        }
        if (found) {
          return new StringBuffer().append("K").append(handLabel).toString();
        }
        return "Z";
      }
      return "Z";
    }
    return "Z";
  }
  
  /**
   * Both rank-14 cards sort next to each other, suit 1 before suit 2, starting at hand index
   * groups[13][2].
   */
  private boolean findJokerPair(byte[][] outCards) {
    byte[][] groups = new byte[14][3];
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    if (groups[13][0] == 2) {
      for (int i = 0; i < 2; i++) {
        outCards[i][0] = 14;
        outCards[i][1] = (byte)(i + 1);
        outCards[i][2] = (byte) (groups[13][2] + i);
      }
      return true;
    }
    return false;
  }
  
  /**
   * All finders work this way: countRanks groups the current player's sorted hand, and a group's
   * cards sit at hand indexes groups[i][2] onward. Each outCards row is [rank, suit, hand index]
   * for commitPlay. With startFresh false, the scan starts at outRank[0].
   */
  private boolean findFourOfKind(boolean startFresh, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    int start = 0;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    boolean found = false;
    if (!startFresh) {
      start = outRank[0];
    }
    for (int i = start; i < 14; i++) {
      if (groups[i][0] == 4) {
        for (int j = 0; j < 4; j++) {
          outCards[j][0] = hands[turnIndex[1]][groups[i][2]][0];
          outCards[j][1] = hands[turnIndex[1]][groups[i][2] + j][1];
          outCards[j][2] = (byte) (groups[i][2] + j);
        }
        found = true;
        break;
      }
    }
    if (found) {
      return true;
    }
    return false;
  }
  
  private boolean findTwoOfKind(boolean startFresh, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    int start = 0;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    boolean found = false;
    if (!startFresh) {
      start = outRank[0];
    }
    // Only groups of exactly two match, so a pair is never split off a triple. The scan stops
    // before group 13, so the rank-14 pair is never offered as an ordinary pair.
    for (int i = start; i < 13; i++) {
      if (groups[i][0] == 2) {
        for (int j = 0; j < 2; j++) {
          outCards[j][0] = hands[turnIndex[1]][groups[i][2]][0];
          outCards[j][1] = hands[turnIndex[1]][groups[i][2] + j][1];
          outCards[j][2] = (byte) (groups[i][2] + j);
        }
        found = true;
        break;
      }
    }
    if (found) {
      return true;
    }
    return false;
  }
  
  private boolean findThreeOfKind(boolean startFresh, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    int start = 0;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    boolean found = false;
    if (!startFresh) {
      start = outRank[0];
    }
    // Only groups of exactly three cards match, so a four-of-a-kind is never broken up.
    for (int i = start; i < 14; i++) {
      if (groups[i][0] == 3) {
        for (int j = 0; j < 3; j++) {
          outCards[j][0] = hands[turnIndex[1]][groups[i][2]][0];
          outCards[j][1] = hands[turnIndex[1]][groups[i][2] + j][1];
          outCards[j][2] = (byte) (groups[i][2] + j);
        }
        found = true;
        break;
      }
    }
    if (found) {
      return true;
    }
    return false;
  }
  
  private boolean findSingleCard(boolean startFresh, byte[][] outCards, byte[] outRank, int stackIndex) {
    byte[][] groups = new byte[14][3];
    boolean found = false;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    int start = 0;
    if (!startFresh) {
      start = outRank[0];
    }
    // Takes the lowest rank held exactly once, so larger groups are not broken up. Example:
    // against "C9" the scan starts at group 9, which is rank 10.
    for (int i = start; i < 14; i++) {
      if (groups[i][0] == 1) {
        for (int j = 0; j < 1; j++) {
          outCards[j][0] = hands[turnIndex[1]][groups[i][2] + j][0];
          outCards[j][1] = hands[turnIndex[1]][groups[i][2] + j][1];
          outCards[j][2] = (byte) (groups[i][2] + j);
        }
        found = true;
        break;
      }
      if (start == 13 && groups[i][0] == 1 && i == 13) {
        outCards[0][0] = hands[turnIndex[1]][groups[i][2]][0];
        outCards[0][1] = hands[turnIndex[1]][groups[i][2]][1];
        outCards[0][2] = groups[i][2];
        if (stackIndex == turnIndex[0] && outCards[0][1] == 2) {
          found = true;
          break;
        }
        found = false;
        break;
      }
    }
    if (found) {
      return true;
    }
    return false;
  }
  
  private boolean findTripleWithKicker(boolean startFresh, int count, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    boolean found = false;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    int start = 0;
    if (!startFresh) {
      start = outRank[0];
    }
    for (int i = start; i < 14; i++) {
      if (groups[i][0] == 3) {
        for (int j = 0; j < 3; j++) {
          outCards[j][0] = hands[turnIndex[1]][groups[i][2]][0];
          outCards[j][1] = hands[turnIndex[1]][groups[i][2] + j][1];
          outCards[j][2] = (byte) (groups[i][2] + j);
        }
        found = true;
        break;
      }
    }
    if (found) {
      found = false;
      // The kicker is the lowest of ranks 1 to 13 whose group has exactly one card (count 4) or
      // exactly two (count 5), written after the triple in rows 3 and 4. The triple's own group
      // has three cards, so it cannot be chosen.
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] > 0) {
          if (groups[i][0] == 1 && count - 3 == 1) {
            outCards[3][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[3][1] = hands[turnIndex[1]][groups[i][2]][1];
            outCards[3][2] = groups[i][2];
            found = true;
            break;
          }
          if (groups[i][0] == 2 && count - 3 == 2) {
            outCards[3][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[3][1] = hands[turnIndex[1]][groups[i][2]][1];
            outCards[3][2] = groups[i][2];
            outCards[4][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[4][1] = hands[turnIndex[1]][groups[i][2] + 1][1];
            outCards[4][2] = (byte)(groups[i][2] + 1);
            found = true;
            break;
          }
        }
      }
      if (found) {
        return true;
      }
      return false;
    }
    return false;
  }
  
  private boolean findFourWithTwo(boolean startFresh, int count, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    boolean found = false;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    int start = 0;
    if (!startFresh) {
      start = outRank[0];
    }
    for (int i = start; i < 14; i++) {
      if (groups[i][0] == 4) {
        for (int j = 0; j < 4; j++) {
          outCards[j][0] = hands[turnIndex[1]][groups[i][2]][0];
          outCards[j][1] = hands[turnIndex[1]][groups[i][2] + j][1];
          outCards[j][2] = (byte) (groups[i][2] + j);
        }
        found = true;
        break;
      }
    }
    // For count 6 this takes the two lowest single-card groups into rows 4 and 5. For count 8 it
    // takes the two lowest two-card groups into rows 4 to 7. Example: four 7s with singles of rank
    // 2 and 9 put the 2 and the 9 in rows 4 and 5.
    if (found) {
      int singles = 0;
      int doubles = 0;
      found = false;
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] > 0) {
          if (groups[i][0] == 1 && count == 6) {
            outCards[4 + singles][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[4 + singles][1] = hands[turnIndex[1]][groups[i][2]][1];
            outCards[4 + singles][2] = groups[i][2];
            singles++;
            found = true;
          }
          if (groups[i][0] == 2 && count == 8) {
            outCards[4 + doubles][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[4 + doubles][1] = hands[turnIndex[1]][groups[i][2]][1];
            outCards[4 + doubles][2] = groups[i][2];
            outCards[5 + doubles][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[5 + doubles][1] = hands[turnIndex[1]][groups[i][2] + 1][1];
            outCards[5 + doubles][2] = (byte)(groups[i][2] + 1);
            doubles += 2;
            found = true;
          }
          if (found && (singles >= 2 || doubles >= 4)) {
            break;
          }
        }
      }
      if (found && (singles >= 2 || doubles >= 4)) {
        return true;
      }
      return false;
    }
    return false;
  }
  
  private boolean findPairSequence(boolean startFresh, int count, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    int index = 0;
    boolean found = false;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    int start = 0;
    if (!startFresh) {
      start = outRank[0];
    }
    // Starts stay below 12 - count / 2, so the run never goes past group 10 (rank 11). Example:
    // count 6 checks starts 0 to 8, and the last one covers ranks 9, 10 and 11.
    for (int i = start; i < 12 - count / 2; i++) {
      int allSeen = 1;
      for (int j = i; j < i + count / 2; j++) {
        if (j > 11) {
          break;
        }
        if (groups[j][0] < 2) {
          allSeen = 0;
          break;
        }
        if (groups[j][0] == 0) {
          allSeen = 0;
          break;
        }
      }
      if (allSeen == 1) {
        index = 0;
        // Each pair is the group's first two cards, at groups[i + j][2] and the slot after it.
        for (int j = 0; j < count / 2; j++) {
          outCards[index][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index][1] = hands[turnIndex[1]][groups[i + j][2]][1];
          outCards[index][2] = groups[i + j][2];
          outCards[index + 1][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index + 1][1] = hands[turnIndex[1]][groups[i + j][2] + 1][1];
          outCards[index + 1][2] = (byte)(groups[i + j][2] + 1);
          index += 2;
        }
        found = true;
        break;
      }
    }
    if (found) {
      return true;
    }
    return false;
  }
  
  private boolean findTripleSequence(boolean startFresh, int count, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    int index = 0;
    boolean found = false;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    int start = 0;
    if (!startFresh) {
      start = outRank[0];
    }
    // Same bound as findPairSequence. Example: count 6 checks starts 0 to 9, and the last one
    // covers ranks 10 and 11.
    for (int i = start; i < 12 - count / 3; i++) {
      int allSeen = 1;
      for (int j = i; j < i + count / 3; j++) {
        if (j > 11) {
          break;
        }
        if (groups[j][0] < 3) {
          allSeen = 0;
          break;
        }
        if (groups[j][0] == 0) {
          allSeen = 0;
          break;
        }
      }
      if (allSeen == 1) {
        index = 0;
        for (int j = 0; j < count / 3; j++) {
          outCards[index][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index][1] = hands[turnIndex[1]][groups[i + j][2]][1];
          outCards[index][2] = groups[i + j][2];
          outCards[index + 1][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index + 1][1] = hands[turnIndex[1]][groups[i + j][2] + 1][1];
          outCards[index + 1][2] = (byte)(groups[i + j][2] + 1);
          outCards[index + 2][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index + 2][1] = hands[turnIndex[1]][groups[i + j][2] + 2][1];
          outCards[index + 2][2] = (byte)(groups[i + j][2] + 2);
          index += 3;
        }
        found = true;
        break;
      }
    }
    if (found) {
      return true;
    }
    return false;
  }
  
  private boolean findMixedRun(boolean startFresh, int count, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    int index = 0;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    boolean found = false;
    int start = 0;
    if (!startFresh) {
      start = outRank[0];
    }
    // order is the number of consecutive triples, matching describeHand's straightLength for the
    // same count.
    int order = 0;
    if (count == 8 || count == 10) {
      order = 2;
    } else if (count == 12 || count == 15) {
      order = 3;
    } else {
      order = 4;
    }
    // Groups of three or more qualify, so a four-of-a-kind can give three cards to the run.
    for (int i = start; i < 12 - order; i++) {
      int allSeen = 1;
      for (int j = i; j < i + order; j++) {
        if (j > 11) {
          break;
        }
        if (groups[j][0] < 3) {
          allSeen = 0;
          break;
        }
        if (groups[j][0] == 0) {
          allSeen = 0;
          break;
        }
      }
      if (allSeen == 1) {
        index = 0;
        for (int j = 0; j < order; j++) {
          outCards[index][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index][1] = hands[turnIndex[1]][groups[i + j][2]][1];
          outCards[index][2] = groups[i + j][2];
          outCards[index + 1][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index + 1][1] = hands[turnIndex[1]][groups[i + j][2] + 1][1];
          outCards[index + 1][2] = (byte)(groups[i + j][2] + 1);
          outCards[index + 2][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index + 2][1] = hands[turnIndex[1]][groups[i + j][2] + 2][1];
          outCards[index + 2][2] = (byte)(groups[i + j][2] + 2);
          index += 3;
        }
        found = true;
        break;
      }
    }
    if (found) {
      int extras = 0;
      found = false;
      // Attachments fill rows from order * 3 and stop once the total reaches count. Counts 8, 12
      // and 16 take one card from each lowest group of one or two cards, and counts 10, 15 and 20
      // take both cards of each lowest pair. Example: count 8 puts the triples in rows 0 to 5 and
      // two attachments in rows 6 and 7.
      for (int i = 0; i < 13; i++) {
        if (groups[i][0] > 0) {
          if ((groups[i][0] == 1 || groups[i][0] == 2) && (count == 8 || count == 12 || count == 16)) {
            outCards[order * 3 + extras][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[order * 3 + extras][1] = hands[turnIndex[1]][groups[i][2]][1];
            outCards[order * 3 + extras][2] = groups[i][2];
            extras++;
            found = true;
          }
          if (groups[i][0] == 2 && (count == 10 || count == 15 || count == 20)) {
            outCards[order * 3 + extras][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[order * 3 + extras][1] = hands[turnIndex[1]][groups[i][2]][1];
            outCards[order * 3 + extras][2] = groups[i][2];
            outCards[order * 3 + extras + 1][0] = hands[turnIndex[1]][groups[i][2]][0];
            outCards[order * 3 + extras + 1][1] = hands[turnIndex[1]][groups[i][2] + 1][1];
            outCards[order * 3 + extras + 1][2] = (byte)(groups[i][2] + 1);
            extras += 2;
            found = true;
          }
          if (extras + order * 3 == count && found) {
            break;
          }
        }
      }
      if (extras + order * 3 == count && found) {
        return true;
      }
      return false;
    }
    return false;
  }
  
  private boolean findSequence(boolean startFresh, int count, byte[][] outCards, byte[] outRank) {
    byte[][] groups = new byte[14][3];
    int index = 0;
    boolean found = false;
    countRanks(handSizes[turnIndex[1]], hands[turnIndex[1]], groups);
    int start = 0;
    if (!startFresh) {
      start = outRank[0];
    }
    // Each group in the run must hold exactly one card, so pairs are not broken up to make a
    // straight. Example: count 5 checks starts 0 to 7, reaching rank 12 at most.
    for (int i = start; i < 13 - count; i++) {
      int allSeen = 1;
      for (int j = i; j < i + count; j++) {
        if (j > 11) {
          break;
        }
        if (groups[j][0] != 1) {
          allSeen = 0;
          break;
        }
        if (groups[j][0] == 0) {
          allSeen = 0;
          break;
        }
      }
      if (allSeen == 1) {
        index = 0;
        for (int j = 0; j < count; j++) {
          outCards[index][0] = hands[turnIndex[1]][groups[i + j][2]][0];
          outCards[index][1] = hands[turnIndex[1]][groups[i + j][2]][1];
          outCards[index][2] = groups[i + j][2];
          index++;
        }
        found = true;
        break;
      }
    }
    if (found) {
      return true;
    }
    return false;
  }
  
  /**
   * Moves the chosen cards from the current player's hand onto their stack. The old stack is
   * archived in slot +3 for display or history, the played slots are zeroed, and the hand is
   * resorted. It refuses if the player holds fewer than count cards.
   */
  private boolean commitPlay(int count, byte[][] outCards) {
    int left = handSizes[turnIndex[1]] - count;
    // scoreRound runs before this play is counted in playCounts or removed from the hand.
    if (left == 0) {
      finished = true;
      scoreRound();
    } else if (left < 0) {
      return false;
    }
    for (int i = 0; i < 20; i++) {
      stacks[turnIndex[1] + 3][i][0] = stacks[turnIndex[1]][i][0];
      stacks[turnIndex[1] + 3][i][1] = stacks[turnIndex[1]][i][1];
      stacks[turnIndex[1]][i][0] = 0;
      stacks[turnIndex[1]][i][1] = 0;
    }
    stackSizes[turnIndex[1] + 3] = stackSizes[turnIndex[1]];
    stackSizes[turnIndex[1]] = 0;
    for (int i = 0; i < count; i++) {
      stacks[turnIndex[1]][i][0] = outCards[i][0];
      stacks[turnIndex[1]][i][1] = outCards[i][1];
    }
    stackSizes[turnIndex[1]] = (byte) count;
    for (int i = 0; i < count; i++) {
      // outCards[i][2] is the hand index captured before removal. Zeroing all of them before
      // sorting keeps those indexes valid.
      for (int j = 0; j < handSizes[turnIndex[1]]; j++) {
        if (outCards[i][2] == j) {
          hands[turnIndex[1]][j][0] = 0;
          hands[turnIndex[1]][j][1] = 0;
        }
      }
    }
    // The zeroing loop above ran with the old size, so it could reach every occupied slot.
    handSizes[turnIndex[1]] -= count;
    playCounts[turnIndex[1]]++;
    sortHands();
    return true;
  }
  
  /**
   * Scores from the bid winner's view. The winner gains 2*bid*multiplier if it went out, or loses
   * that much otherwise, and the other two get the opposite half each. Example: bid 2 and
   * multiplier 1 with the winner going out gives +4, -2, -2.
   */
  private void scoreRound() {
    int[] scores = new int[3];
    // scores is ordered from the bid winner: [0] is the winner, then the next two players in seat
    // order.
    if (turnIndex[0] == turnIndex[1]) {
      scores[0] = 2 * bids[3] * multiplier;
      scores[1] = -bids[3] * multiplier;
      scores[2] = -bids[3] * multiplier;
    } else {
      scores[0] = -2 * bids[3] * multiplier;
      scores[1] = bids[3] * multiplier;
      scores[2] = bids[3] * multiplier;
    }
    // If the winner goes out while neither other player has made a play, every score doubles.
    if (turnIndex[0] == turnIndex[1]) {
      int left = (turnIndex[0] + 1) % 3;
      int right = (turnIndex[0] + 2) % 3;
      if (playCounts[left] == 0 && playCounts[right] == 0) {
        scores[0] += scores[0];
        scores[1] += scores[1];
        scores[2] += scores[2];
      }
    }
    // If another player goes out while the bid winner made only one play, every score also
    // doubles.
    if (turnIndex[0] != turnIndex[1]) {
      if (playCounts[turnIndex[0]] == 1) {
        scores[0] += scores[0];
        scores[1] += scores[1];
        scores[2] += scores[2];
      }
    }
    // Rotates scores back to seats. Example: winner 1, bid 3, multiplier 2, doubled, gives 24,
    // -12, -12, stored as totals[4] = 24, totals[5] = -12 and totals[3] = -12.
    int index = turnIndex[0];
    for (int i = 0; i < 3; i++) {
      totals[index + 3] = scores[i];
      index++;
      if (index > 2) {
        index = 0;
      }
    }
    totals[0] += totals[3];
    totals[1] += totals[4];
    totals[2] += totals[5];
  }
  
  // Empty slots (rank 0) are temporarily marked 100 so they sort to the end.
  private void sortHands() {
    for (int p = 0; p < 3; p++) {
      for (int i = 0; i < 20; i++) {
        if (hands[p][i][0] == 0) {
          hands[p][i][0] = 100;
        }
      }
    }
    for (int p = 0; p < 3; p++) {
      // Bubble sort by rank, then by suit within a rank. Nineteen passes over 20 slots fully order
      // each hand, and rank 14 still sorts before the 100 markers.
      for (int i = 1; i < 20; i++) {
        for (int j = 0; j < 19; j++) {
          if (hands[p][j][0] > hands[p][j + 1][0]) {
            byte[] temp = new byte[2];
            temp[0] = hands[p][j][0];
            temp[1] = hands[p][j][1];
            hands[p][j][0] = hands[p][j + 1][0];
            hands[p][j][1] = hands[p][j + 1][1];
            hands[p][j + 1][0] = temp[0];
            hands[p][j + 1][1] = temp[1];
          } else if (hands[p][j][0] == hands[p][j + 1][0] && hands[p][j][1] > hands[p][j + 1][1]) {
            byte temp = hands[p][j][1];
            hands[p][j][1] = hands[p][j + 1][1];
            hands[p][j + 1][1] = temp;
          }
        }
      }
    }
    for (int p = 0; p < 3; p++) {
      for (int i = 0; i < 20; i++) {
        if (hands[p][i][0] == 100) {
          hands[p][i][0] = 0;
        }
      }
    }
  }
  
  /**
   * Tallies cards by rank into outCounts: [r-1][0] is the count of rank r, [r-1][1] the suit of
   * the first card seen with that rank, and [r-1][2] that card's index. Ranks must be 1..14, so
   * empty slots (rank 0) must lie beyond count. The returned indexes are only usable as group
   * starts because sortHands keeps same-rank cards adjacent.
   */
  private static void countRanks(int count, byte[][] cards, byte[][] outCounts) {
    for (int i = 0; i < 14; i++) {
      outCounts[i][0] = 0;
    }
    for (int i = 0; i < count; i++) {
      outCounts[cards[i][0] - 1][0]++;
      // The first-seen test relies on [1] starting at 0. Each caller passes a freshly allocated
      // array, and suits are at least 1.
      if (outCounts[cards[i][0] - 1][1] == 0) {
        outCounts[cards[i][0] - 1][1] = cards[i][1];
        outCounts[cards[i][0] - 1][2] = (byte) i;
      }
    }
  }
}
