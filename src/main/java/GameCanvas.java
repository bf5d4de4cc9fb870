/*
 * Runs a three-seat Dou Dizhu card game on a fixed 176×208 canvas as one integer-coded state
 * machine with three entry points: run() advances timers and game flow about every 100 ms once
 * startLoop has been called, keyPressed turns key codes into state changes, and paint draws
 * whatever the current state shows. Moving between screens means setting state together with the
 * timer, counter, frame and selected fields that the next state reads. Game rules and table data
 * live in the CardGame instance, whose public arrays this class reads to draw and writes on player
 * input and turn changes. Image arrays are loaded when a phase begins (logos in the constructor,
 * cards during the second logo, menu art in state 21, table art in state 51) and dropped when
 * another phase replaces them, so a state may only draw images its loading state has filled. One
 * MIDI Player at a time plays music and effects; loadAndPlay replaces it, and the playerUpdate
 * callback restarts the background track when a clip ends.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Canvas subclass that is also the Runnable for its own game loop and the PlayerListener
 * registered on every Player that loadAndPlay creates.
 */
public final class GameCanvas extends Canvas //javax.microedition.lcdui.Canvas
		implements Runnable, PlayerListener {

	/**
	 * Owning MIDlet, used for exit() and as the store of the confirmed sound and music switches.
	 */
	private final koalaMIDlet midlet;

	/**
	 * Game rules and table data; this class reads its arrays to draw and writes turnIndex, bids,
	 * currentCard, selectedCards and stackSizes directly during input and turn changes.
	 */
	private final CardGame logic;

	/**
	 * Thread running run(); created and started by startLoop.
	 */
	private Thread thread; // 线程

	/**
	 * Loop condition for run(); the loop also ends if anything inside it throws, because the catch
	 * sits outside the while.
	 */
	private boolean running = true;
	
	/**
	 * Single Player for music and effects; loadAndPlay stops and closes the previous one before
	 * creating the next, and state 21 closes it and sets it to null.
	 */
	private Player player;            // 音频控制Player

	/**
	 * Resource path of the clip last loaded, in "/sound/<name>.mid" form; it stays empty until the
	 * first load, which the suspend and resume code checks before touching player.
	 */
	private String soundName; // 当前播放的声音文件

	/**
	 * Background track name passed to playMusic; set to "back" when dealing starts, and
	 * playerUpdate replays it when a clip ends.
	 */
	private String musicName; // 背景音乐名称

	// 帮助引用
	private final static String[] helpTitles = { 
		"游戏简介", "游戏玩法", "游戏操作" };

	/**
	 * Help page bodies, one per help title, picked by selected in state 2; the first body also
	 * scrolls through the intro screen in state 63.
	 */
	private final static String[] helpTexts = { 
		"斗地主是广为流传的传统三人牌类游戏,该游戏由三人玩一副牌,地主为一方,其余两家为另一方,双方对战,先出完手中牌的一方胜。"
		+"玩家可以通过本游戏与其他两个计算机玩家对战,玩家也可以通过下载网络版斗地主与其他玩家进行了联网游戏。",
		"发牌:一副牌54张,一人17张,留3张做底牌,在确定地主之前玩家不能看底牌。"
		+"叫牌:叫牌按出牌的顺序轮流进行,每人只能叫一次。叫牌时可以叫“1分”,“2分”,“3分”,“不叫”。"
		+"后叫牌者只能叫比前面玩家高的分或者不叫。叫牌结束后所叫分值最大的玩家为地主；如果有玩家叫“3分”则立即结束叫牌,该玩家为地主；如果都不叫,则重新发牌,重新叫牌。"
		+"出牌:将三张底牌交给地主,并亮出底牌让所有人都能看到。地主首先出牌,然后按逆时针顺序依次出牌,轮到用户跟牌时,用户可以选择“不出”或出比上一个玩家大的牌。"
		+"某一玩家出完牌时结束本局。"
		+"牌型:火箭 - 即双王(大王和小王),最大的牌。"
		+"炸弹 - 四张同数值牌(如四个7)。单牌 - 单个牌(如红桃5)。对牌 - 数值相同的两张牌(如梅花4+方块4)。"
		+"三张牌 - 数值相同的三张牌(如三个J)。三带一 - 数值相同的三张牌+一张单牌或一对牌。例如: 333+6或444+99。"
		+"单顺 - 五张或更多的连续单牌(如:45678或78910JQK)。不包括2点和双王。"
		+"双顺 - 三对或更多的连续对牌(如:334455、7788991010JJ)。不包括2点和双王。"
		+"三顺 - 二个或更多的连续三张牌(如:333444、555666777888)。不包括2点和双王。"
		+"飞机带翅膀 - 三顺+同数量的单牌(或同数量的对牌)。如:444555+79 或333444555+7799JJ。"
		+"四带二 - 四张牌+两手牌。(注意:四带二不是炸弹)。如:5555+3+8或4444+55+77。"
		+"牌型的大小:火箭最大,可以打任意其他的牌。炸弹比火箭小,比其他牌大。都是炸弹时按牌的分值比大小。"
		+"除火箭和炸弹外,其他牌必须要牌型相同且总张数相同才能比大小。"
		+"单牌按分值比大小,依次是 大王>小王>2>A>K>Q>J>10>9>8>7>6>5>4>3,不分花色。"
		+"对牌、三张牌都按分值比大小。顺牌按最大的一张牌的分值来比大小。飞机带翅膀 和 四带二 按其中的三顺和四张部分来比,带的牌不影响大小。",
		"进入游戏界面后,游戏自动给三个玩家发牌,按任意键可加速发牌过程。发牌后进入叫分状态。"
		+"在叫分状态时,用左右方向键选中相应的分数或“不叫”,按“OK”键即可结束玩家叫分,"
		+"三家叫分完成后,牌局开始。牌局开始后当轮到某玩家出牌时,等待标示 - 咖啡杯,会移动相应的玩家位置。"
		+"在玩家打牌时,通过左右方向键确定当前选择的牌,上下方向键改变该牌的选定状态。"
		+"当选中的牌型能够打出时,按“OK”键打出。" };

	/**
	 * Computer chat lines: row 0 is spoken by the seat in turnIndex[0] when bidding ends, row 1 by
	 * a random computer seat while the player's countdown runs low, row 2 by a seat left with one
	 * card. Row 1 has three lines and is indexed with nextRandom(0L, 3); the other rows have four
	 * and use nextRandom(0L, 4).
	 */
	private final static String[][] chatLines = {
		{ "这次我当地主了！哈哈哈哈", "有我在你们别想翻身！", "嘿嘿，俺可是贪心的地主", "想斗翻我，没门的！哼哼" },
		{ "快点出，我等的花儿都谢了！", "手脚太慢了，和你打牌好累！", "你不能快点出么？着急啊！"},
		{ "老大，我还有一张咯！", "哈哈哈哈，报警了啊！", "老天对我说胜利属于我。", "准备好付钱吧，哈哈哈哈！" } };

	/**
	 * True while a chat bubble is drawn; the run loop hides it after chatTimer ticks.
	 */
	private boolean chatVisible = false;

	/**
	 * Seat 0 to 2; picks the bubble image textImages[6 + chatSpeaker] and the text position in
	 * drawChatWord.
	 */
	private int chatSpeaker = 0; // 说话的玩家

	/**
	 * Ticks left for the bubble; 10 ticks is about one second at the loop's 100 ms pace.
	 */
	private int chatTimer = 10;

	private String chatText = "";

	/**
	 * Bold small system font for menus and status text; drawHelp switches to a plain font of its
	 * own.
	 */
	private Font font;

	/**
	 * Current choice on whichever screen is active: main menu item 0-4, help page, settings row
	 * 0-3, bid option, or pass-confirm button 0/1. Transitions reset it where the next screen
	 * needs a fresh start.
	 */
	private int selected = 0;

	/**
	 * Line offset for help and scroll text; keys raise and lower it without bounds, and
	 * drawScrollContent or drawScrollText clamps it at the next paint.
	 */
	private int scroll = 0;

	// 主菜单选项
	private String[] menuItems = { "游戏开始", "游戏选项", "游戏帮助", "关于游戏", "退出游戏" };

	/**
	 * Shown with "..." appended on the pause and suspend screens.
	 */
	private String pausedText = "暂停...";

	// 游戏中菜单选项
	private String[] pauseMenuItems = { "继续游戏", "返回菜单", "帮助菜单", "游戏选项", "退出游戏" };

	/**
	 * Phase-specific image slots: the two logos at start-up, three settings pictures in state 3,
	 * three intro pictures in state 51. Each phase overwrites or nulls it, so what an index holds
	 * depends on state.
	 */
	private Image[] images;

	/**
	 * Main menu background [0] and the card image [1] used for the decorative stacks and the slide
	 * animation.
	 */
	private Image[] menuImages;

	/**
	 * Fixed logical screen size used for clearing and layout; only the logos are centred on
	 * getWidth()/getHeight().
	 */
	private int screenWidth;

	private int screenHeight;

	/**
	 * Screen or phase code read by paint, keyPressed and run: 1 about, 2 help, 3 settings loader,
	 * 6 settings, 10-12 logos, 21 menu loader, 22 menu, 23 menu confirm, 24 menu slide, 51 table
	 * loader, 52 dealing, 53 player play, 54 pass confirm, 55 computer play, 56 after play, 57
	 * player bid, 58 computer bid, 59 after bid, 61 result, 63 intro, 101 pause, 102 suspended.
	 */
	private int state;

	/**
	 * State to return to: the game state interrupted by pause, or 23 when help or settings were
	 * opened from the main menu, which those screens test to choose between the menu and the pause
	 * menu.
	 */
	private int prevState;

	/**
	 * State saved by hideNotify and restored by showNotify around the suspend state 102.
	 */
	private int savedState;

	/**
	 * Per-state tick counter whose meaning and direction depend on state: 150 down to 0 in the
	 * intro, 156 as the deal-now marker in state 52, 0 to 10 sub-ticks in the countdown states.
	 */
	private int timer;

	/**
	 * Shared counter: steps left on the player's 30-step countdown in states 53, 54 and 57, and
	 * the 0-8 phase of the dealing animation, which drawDistribute advances on each paint.
	 */
	private int counter;

	/**
	 * Frames left before a computer acts (starts at 8); frame % 2 also flips the coffee-cup
	 * marker.
	 */
	private int frame;

	/**
	 * Working copy of the sound switch; settings edits it and only a confirm copies it to the
	 * MIDlet.
	 */
	private boolean soundOn;

	/**
	 * In game, true while the pause menu list is shown instead of the plain paused text; on the
	 * main menu it marks the slide direction instead, true meaning a slide to the left.
	 */
	private boolean inPauseMenu;

	private boolean musicOn;

	/**
	 * Highlighted pause menu entry 0-4; help and settings set it to 2 or 3 on their way back so
	 * the entry that opened them stays highlighted.
	 */
	private int pauseSelected;
	
	/**
	 * 初始化数据、分配内存空间。
	 */
	public GameCanvas(koalaMIDlet parent) {
		midlet = parent;
		logic = new CardGame();
		setFullScreenMode(true);

		// Coordinates throughout assume this 176×208 size rather than the device's.
		screenWidth = 176;
		screenHeight = 208;

		//分配菜单、状态文字等处所用字体
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);

		pauseSelected = 0;
		soundOn = true;
		inPauseMenu = false;
		musicName = "";
		soundName = "";

		// Only the two logos load here; the card images are sliced later while state 11 shows the
		// second logo.
		images = new Image[2];
		//给logo图片分配内存空间
		try {
			images[0] = Image.createImage("/res/s0.png");
			images[1] = Image.createImage("/res/s1.png");
		} catch (Exception e) {
			images = null;
		}

		
		//初始化等待时间、状态
		timer = 10;

		//初始状态为logo画面
		state = 10;

	} // 初始化数据结束

	/**
	 * 初始化并开启线程。
	 */
	public final void startLoop() {
		// No state advances until this runs; the loop then continues until running is false or an
		// exception escapes.
		thread = new Thread(this);

		thread.start();

	} // 初始化并开启线程结束

	/**
	 * 监听MIDI播放
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		// Restarts the background track when a clip reaches its end, so the music returns after a
		// one-shot effect; the win clip is excluded, so music stays off on the result screen.
		// soundName holds the full path, hence the comparison with the full path.
		if ((player != null) && musicOn && !musicName.equals("") && event.equals(PlayerListener.END_OF_MEDIA)) {
			if (musicOn && !soundName.equals("/sound/sound02.mid")) {
				playMusic(musicName, 0);
			}
		}
	}

	/**
	 * 当应用程序切入后台时挂起。
	 */
	protected final void hideNotify() {
		// A pause screen is left as it is and an existing suspend is not saved over, so savedState
		// never holds 101 or 102.
		if (state != 101 && state != 102) {
			savedState = state;

			// keyPressed ignores every key while state is 102, and paint shows the paused text.
			state = 102; // 为挂起做准备

			if ((player != null) && musicOn && !soundName.equals("")) {
				if (player.getState() == Player.STARTED) {
					try {
						player.stop();
					} catch (Exception e) {
					}
				}
			}
		}
	} // 当应用程序切入后台时挂起结束

	/**
	 * 当应用程序恢复运行时恢复原有状态。
	 */
	protected final void showNotify() {
		// Only a suspend set by hideNotify is undone; a pause (101) stays in place.
		if (state == 102) {
			state = savedState; // 恢复原有状态

			if ((player != null) && musicOn && !soundName.equals("")) {
				try {
					// The player is restarted unless the restored state is the pause, help,
					// settings or result screen, or the last game state saved by pause was the
					// player's turn (53).
					if (prevState != 53 && state != 61 && state != 101 && state != 2 && state != 6) {
						player.start();
					}
				} catch (Exception e) {
				}
			}
		}
	} // 当应用程序恢复运行时恢复原有状态结束

	/**
	 * 绘制屏幕。
	 * 
	 * @param g
	 *            绘图对象
	 */
	public final void paint(Graphics g) {
		//设置文字字体
		g.setFont(this.font);

		//清屏
		g.setColor(255, 255, 255);
		// Clearing to white first lets screens that draw no full background show on a blank field.
		g.fillRect(0, 0, screenWidth, screenHeight);

		switch (state) {
		// About screen: lines are centred on x 88, the middle of the 176 px width, 20 px apart.
		case 1: //绘制关于画面
			g.setColor(0, 121, 196);
			g.fillRect(0, 0, screenWidth, screenHeight);
			drawFrame(g, 0, 0, screenWidth - 1, screenHeight - 1, 0, 121, 196);
			g.setColor(255, 255, 255);
			g.setFont(this.font);
			g.drawString("版本：1.0", 88, 34, Graphics.TOP | Graphics.HCENTER);
			g.drawString("详情请访问：", 88, 54, Graphics.TOP | Graphics.HCENTER);
			g.drawString("www.studio.example ", 88, 74, Graphics.TOP | Graphics.HCENTER);
			g.drawString("客户服务：", 88, 94, Graphics.TOP | Graphics.HCENTER);
			g.drawString("(000)12345678", 88, 114, Graphics.TOP | Graphics.HCENTER);
			g.drawString("support@studio.example", 88, 134, Graphics.TOP | Graphics.HCENTER);
			g.drawString("(C)Studio 2005", 88, 154, Graphics.TOP | Graphics.HCENTER);
			break;

		case 2: //绘制帮助画面
			// All help pages share the tab bar; selected chooses both the highlighted tab and the
			// body text.
			drawHelp(g, helpTitles.length, helpTitles, helpTexts);
			break;

		case 3:
			break;

		case 6: //绘制设置画面
			g.setColor(0, 121, 196);
			g.fillRect(0, 0, screenWidth, screenHeight);
			drawFrame(g, 0, 0, screenWidth - 1, screenHeight - 1, 0, 121, 196);
			// Rows 0-3 are sound, music, OK and cancel; a highlighted row draws white text with a
			// black outline, the others the reverse.
			if (selected == 0) {
				drawOutlinedText(g, "音效设置", 54, 37, 0, 0, 0, 255, 255, 255, 1);
			} else {
				drawOutlinedText(g, "音效设置", 54, 37, 255, 255, 255, 0, 0, 0, 1);
			}
			// images here are the three settings pictures loaded by state 3: [0] behind the two
			// row labels, [1] behind the on/off words, [2] behind the two buttons.
			g.drawImage(images[0], 18, 31, Graphics.TOP | Graphics.LEFT);
			if (selected == 1) {
				drawOutlinedText(g, "背景音乐", 54, 85, 0, 0, 0, 255, 255, 255, 1);
			} else {
				drawOutlinedText(g, "背景音乐", 54, 85, 255, 255, 255, 0, 0, 0, 1);
			}
			g.drawImage(images[0], 18, 79, Graphics.TOP | Graphics.LEFT);
			if (selected == 2) {
				drawOutlinedText(g, "确定", 46, 161, 0, 0, 0, 255, 255, 255, 1);
			} else if (selected != 2) {
				drawOutlinedText(g, "确定", 46, 161, 255, 255, 255, 0, 0, 0, 1);
			} else {
				drawOutlinedText(g, "选择", 46, 161, 255, 255, 255, 0, 0, 0, 1);
			}
			g.drawImage(images[2], 21, 156, Graphics.TOP | Graphics.LEFT);
			if (selected == 3) {
				drawOutlinedText(g, "取消", 120, 161, 0, 0, 0, 255, 255, 255, 1);
			} else {
				drawOutlinedText(g, "取消", 120, 161, 255, 255, 255, 0, 0, 0, 1);
			}
			g.drawImage(images[2], 95, 156, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[1], 114, 31, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[1], 114, 79, Graphics.TOP | Graphics.LEFT);
			if (soundOn) {
				drawOutlinedText(g, "开", 128, 37, 255, 255, 255, 0, 0, 0, 1);
			} else {
				drawOutlinedText(g, "关", 128, 37, 255, 255, 255, 0, 0, 0, 1);
			}
			if (musicOn) {
				drawOutlinedText(g, "开", 128, 85, 255, 255, 255, 0, 0, 0, 1);
			} else {
				drawOutlinedText(g, "关", 128, 85, 255, 255, 255, 0, 0, 0, 1);
			}
			break;

		case 10: //绘制第一张logo
			// Centred on the real canvas size: a 100 px wide logo on a 176 px canvas gets x = (176
			// - 100) / 2 = 38.
			int w = images[0].getWidth();
			int h = images[0].getHeight();
			int xx = (this.getWidth() - w) / 2;
			int yy = (this.getHeight() - h) / 2;
			g.drawImage(images[0], xx, yy, Graphics.TOP | Graphics.LEFT);
			break;

		case 11: //绘制第二张logo
			// The first logo is dropped so only the second stays referenced from state 11 on.
			images[0] = null;
			w = images[1].getWidth();
			h = images[1].getHeight();
			xx = (this.getWidth() - w) / 2;
			yy = (this.getHeight() - h) / 2;
			g.drawImage(images[1], xx, yy, Graphics.TOP | Graphics.LEFT);
			break;

		case 12:
			w = images[1].getWidth();
			h = images[1].getHeight();
			xx = (this.getWidth() - w) / 2;
			yy = (this.getHeight() - h) / 2;
			g.drawImage(images[1], xx, yy, Graphics.TOP | Graphics.LEFT);
			break;

		case 21:
			break;

		case 22: //绘制主菜单
			drawMenuBackground(g);
			// Only the highlighted item's label is shown, at the bottom centre between the two
			// card stacks.
			drawOutlinedText(g, menuItems[selected], 89, 180, 128, 0, 0, 0, 150, 255, 1);
			break;

		case 23: //绘制选中菜单后的过渡画面
			drawMenuBackground(g);
			drawOutlinedText(g, menuItems[selected], 89, 180, 128, 0, 0, 0, 150, 255, 1);
			g.setColor(120, 120, 120);
			// Nine grey bars 20 px apart grow as timer counts down from 10: width (9 - timer) * 2,
			// so timer 5 gives 8 px and timer 0 gives 18 px; at timer 10 the width is negative and
			// nothing is filled.
			for (int i = 0; i < 9; i++) {
				g.fillRect(0 + i * 20, 0, (9 - timer) * 2, screenHeight);
			}
			break;

		case 24: //绘制菜单切换动画
			drawMenuBackground(g);
			int cards = 0;
			// timer counts 10 down to 0 in state 24; this table makes the number of sliding cards
			// rise 0, 1, 2, 3, 4 and fall back, so timers 9 and 0 show none and 4 and 5 show four.
			switch (timer) {
			case 0:
			case 9:
				cards = 0;
				break;
			case 1:
			case 8:
				cards = 1;
				break;
			case 2:
			case 7:
				cards = 2;
				break;
			case 3:
			case 6:
				cards = 3;
				break;
			case 4:
			case 5:
				cards = 4;
				break;
			default:
				break;
			}
			// The new label appears only in the second half of the slide.
			if (timer <= 4) {
				drawOutlinedText(g, menuItems[selected], 89, 180, 128, 0, 0, 0, 150, 255, 1);
			}
			// Left slides lay cards leftward from x 106, right slides rightward from x 53, 20 px
			// apart.
			if (inPauseMenu) { //向左切换
				for (int i = 0; i < cards; i++) {
					g.drawImage(menuImages[1], 106 - i * 20, 173, Graphics.TOP | Graphics.LEFT);
				}
			} else { //向右切换
				for (int i = 0; i < cards; i++) {
					g.drawImage(menuImages[1], 53 + i * 20, 173, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;

		case 51:
			break;

		case 52: //绘制发牌画面
			drawTable(g);
			// Dealt cards show only between the one-time deal marker and the last three ticks.
			if (timer <= 155 && timer > 3) {
				drawDistribute(g);
			}
			break;

		// Game screens layer the same pieces in order: table and soft-key labels, seats with hands
		// and played cards, the acting seat's marker, then overlays such as chat, the pass button
		// or the bid bar.
		case 53: //绘制玩家出牌画面
			drawTable(g);
			drawSeats(g);
			drawThinking(g);
			drawChatWord(g);
			break;

		case 54: //绘制不出确认画面
			drawTable(g);
			drawSeats(g);
			drawThinking(g);
			drawPassButton(g);
			break;

		case 55: //绘制电脑出牌画面
			drawTable(g);
			drawSeats(g);
			drawThinking(g);
			drawChatWord(g);
			break;

		case 56: //绘制出牌后等待画面
			drawTable(g);
			drawSeats(g);
			drawChatWord(g);
			break;

		case 57: //绘制玩家叫分画面
			drawTable(g);
			drawSeats(g);
			drawThinking(g);
			drawBid(g);
			drawChatWord(g);
			break;

		case 58: //绘制电脑叫分画面
			drawTable(g);
			drawSeats(g);
			drawThinking(g);
			drawBid(g);
			drawChatWord(g);
			break;

		case 59: //绘制叫分后等待画面
			drawTable(g);
			drawSeats(g);
			drawBid(g);
			drawChatWord(g);
			break;

		case 61: //绘制游戏结束画面
			drawTable(g);
			drawSeats(g);
			drawScoreTable(g);
			break;

		case 63: //绘制开局前的介绍画面
			// images here are the intro pictures from state 51: [0] is the full-screen backdrop,
			// [1] and [2] alternate.
			g.drawImage(images[0], 0, 0, Graphics.TOP | Graphics.LEFT);

			// timer / 4 % 2 switches images every four ticks; timer 150 gives 37, odd, so
			// images[2].
			int flashing = timer / 4;
			flashing = flashing % 2;
			g.drawImage(images[1 + flashing], 88, 40, Graphics.TOP | Graphics.HCENTER);

			g.setColor(0, 0, 255);
			// The help text rises as timer counts down: its top is 38 - (150 - timer), so 38 at
			// timer 150 and -112 at timer 0, clipped to the 172×40 strip at the top.
			int y = 150 - timer;
			g.setClip(2, 2, 172, 40);
			drawScrollText(g, helpTexts[0], 4, 38 - y, 12, 14);

			// The caption rises more slowly, from y 180 at timer 150 to 130 at timer 0, inside its
			// own clip box.
			int y2 = timer / 3;
			g.setColor(255, 255, 255);
			g.setClip(49, 164, 78, 38);
			drawScrollText(g, "请注意下面开始上课了！首先请老师介绍斗地主的历史和玩法。", 50, 130 + y2, 5, 6);

			// Reset so nothing drawn after this is cut to the caption box.
			g.setClip(0, 0, screenWidth, screenHeight);
			break;

		case 101: //绘制游戏中暂停画面
			drawTable(g);
			drawSeats(g);
			drawThinking(g);
			// Without the menu only the paused text shows; the menu draws all five entries in
			// white and redraws the highlighted one in orange on top.
			if (!inPauseMenu) {
				drawOutlinedText(g, pausedText + "...", 88, 98, 47, 32, 21, 255, 0, 0, 1);
			} else { //绘制游戏中菜单
				int i = 0;
				for (i = 0; i < 5; i++) {
					drawOutlinedText(g, pauseMenuItems[i], 88, 54 + i * 20, 47, 32, 21, 255, 255, 255, 1);
				}

				drawOutlinedText(g, pauseMenuItems[pauseSelected], 88, 54 + pauseSelected * 20, 47, 32, 21, 255, 150, 0, 1);

			}

			break;

		case 102: //绘制挂起画面
			drawOutlinedText(g, pausedText + "...", 88, 60, 47, 32, 21, 255, 0, 0, 1);
			break;

		default:
			break;
		}

	} // 游戏状态绘制

	// 绘制主菜单背景及两侧的牌
	private void drawMenuBackground(Graphics g) {
		// Two piles of four card images, each one pixel apart, sit either side of the label; the
		// slide in state 24 draws between them from x 53 to 106.
		g.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 33, 173, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 32, 172, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 31, 171, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 30, 170, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 129, 173, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 128, 172, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 127, 171, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuImages[1], 126, 170, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 当键盘上的键分下时做出相应的反映
	 * 
	 * @param keyCode
	 *            键值
	 */
	protected final synchronized void keyPressed(int keyCode) {
		// Keys do nothing while suspended; only showNotify leaves state 102.
		if (state == 102) {
			return;
		}

		// 左软键：游戏中打开菜单
		if (keyCode == -6 && (state == 53 || state == 54 || state == 55 || state == 56 || state == 57
				|| state == 58 || state == 59)) {
			// The left soft key in any game state opens the pause menu directly, saving the game
			// state in prevState and stopping music that is playing.
			if ((inPauseMenu == false) && (state != 101)) {
				inPauseMenu = true;

				prevState = state;

				state = 101;

				if ((player != null) && musicOn && !musicName.equals("")) {
					if (player.getState() == Player.STARTED) {
						try {
							player.stop();
						} catch (Exception e) {
						}
					}
				}
			}
			// Returning here stops the same press from reaching the state 101 case below, where -6
			// would at once activate the highlighted pause entry.
			return;
		}

		// 右软键：暂停与游戏之间切换
		if (keyCode == -7 && (state == 53 || state == 54 || state == 55 || state == 56 || state == 57
				|| state == 58 || state == 59 || state == 101)) {
			// The right soft key toggles between play and the plain paused text and does nothing
			// while the menu list is open. It falls through to the switch below, where -7 has no
			// case in the game states and state 101 ignores keys without the menu.
			if (inPauseMenu == false) {
				if (state == 101) { //由暂停切换到游戏
					state = prevState;

					if ((player != null) && musicOn && !musicName.equals("")) {
						try {
							player.start();
						} catch (Exception e) {
						}
					}
				} else { //游戏切换到暂停
					prevState = state;

					state = 101;

					if ((player != null) && musicOn && !musicName.equals("")) {
						if (player.getState() == Player.STARTED) {
							try {
								player.stop();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}

		// Codes used here: -6 and -7 are the left and right soft keys, -1 to -4 up, down, left and
		// right, -5 fire, paired with the number keys 2, 8, 4, 6 and 5.
		switch (state) {
		// Any key leaves the about screen for the menu loader.
		case 1: //处理关于画面，返回主菜单
			timer = 0;
			prevState = state;
			state = 21;
			break;

		case 2: //处理帮助画面
			switch (keyCode) {
			case -7:
			case KEY_NUM5:
				selected = 0;
				scroll = 0;
				// prevState 23 means help came from the main menu; otherwise it came from the
				// pause menu, which leaves prevState holding the game state for "continue".
				if (prevState == 23) { //从主菜单进入时返回主菜单
					timer = 0;
					prevState = state;
					state = 21;
				} else {
					inPauseMenu = true;
					pauseSelected = 2;
					state = 101;
				}
				break;

			//页面切换
			case -4:
			case KEY_NUM6:
				selected++;

				scroll = 0;

				// Pages wrap: with three titles, right from page 2 goes to 0 and left from 0 goes
				// to 2.
				if (selected > helpTitles.length - 1) { //判断是否切换到首页
					selected = 0;
				}

				break;
			case -3:
			case KEY_NUM4:
				selected--;

				scroll = 0;

				if (selected < 0) { //判断是否切换到末页
					selected = helpTitles.length - 1;
				}

				break;

			//滚动条移动
			case -2:
			case KEY_NUM8:
				// No upper bound here; drawScrollContent clamps scroll when it next paints.
				scroll++;

				break;
			case -1:
			case KEY_NUM2:
				scroll--;

				break;
			}

			break;

		case 3:
			break;

		case 6: //处理声音设置画面

			switch (keyCode) {
			case -7:
				// The right soft key discards edits by reloading the confirmed values from the
				// MIDlet.
				soundOn = midlet.soundOn;
				musicOn = midlet.musicOn;
				if (prevState == 23) {
					timer = 0;
					prevState = state;
					state = 21;
				} else {
					inPauseMenu = true;
					pauseSelected = 3;
					state = 101;
				}
				break;

			case -6:
			case -5:
			case KEY_NUM5:
				// Fire on rows 0 and 1 toggles a working switch; rows 2 and 3 confirm or cancel
				// and leave.
				switch (selected) {
				case 0: //选中音效
					if (soundOn) {
						soundOn = false;
					} else {
						soundOn = true;
					}
					break;
				case 1: //选中音乐
					if (musicOn) {
						musicOn = false;
					} else {
						musicOn = true;
					}
					break;
				case 2: //选中确定
					// The sound and music choices are stored in the midlet. States 3 and 51 read
					// them back from there.
					midlet.soundOn = soundOn;
					midlet.musicOn = musicOn;
					if (prevState == 23) {
						timer = 0;
						prevState = state;
						state = 21;
					} else {
						inPauseMenu = true;
						pauseSelected = 3;
						state = 101;
					}
					break;
				case 3: //选中取消
					soundOn = midlet.soundOn;
					musicOn = midlet.musicOn;
					if (prevState == 23) {
						timer = 0;
						prevState = state;
						state = 21;
					} else {
						inPauseMenu = true;
						pauseSelected = 3;
						state = 101;
					}
					break;
				default:
					break;
				}
				break;

			case -4:
			case KEY_NUM6:
				break;

			case -3:
			case KEY_NUM4:
				break;

			case -2:
			case KEY_NUM8:
				// Up and down cycle the four rows 0-3 with wraparound; left and right do nothing
				// here.
				if (selected == 3) {
					selected = 0;
				} else {
					selected++;
				}

				break;

			case -1:
			case KEY_NUM2:
				if (selected == 0) {
					selected = 3;
				} else {
					selected--;
				}

				break;
			}

			break;

		case 10: //跳过第一张logo
			// Skipping sets the same 55-tick start the run loop would, so the card slicing in
			// state 11 still counts it down to 0.
			timer = 55;
			state = 11;
			break;

		case 11:
			break;

		case 12:
			// A key on the last logo goes straight to the menu loader.
			timer = 0;
			prevState = state;
			state = 21;
			break;

		case 21:
			break;

		case 22: //处理主菜单
			switch (keyCode) {
			case -6:
			case -5:
				// Fire or the left soft key starts the 10-tick confirm animation; run acts on the
				// item when it ends.
				state = 23;
				timer = 10;
				break;

			case -4:
			case KEY_NUM6:
				// Right and left wrap over items 0-4 and start a 10-tick slide in the matching
				// direction.
				if (selected == 4) {
					selected = 0;
				} else {
					selected++;
				}
				inPauseMenu = false; // 向右切换动画
				timer = 10;
				state = 24;
				break;

			case -3:
			case KEY_NUM4:
				if (selected == 0) {
					selected = 4;
				} else {
					selected--;
				}
				inPauseMenu = true; // 向左切换动画
				timer = 10;
				state = 24;
				break;
			}

			break;

		case 23:
			break;

		case 24:
			// A key during the slide ends it at once.
			timer = 0;
			state = 22;
			break;

		case 51:
			break;

		case 52: //处理游戏发牌画面
			// Only after run has dealt (it lowers timer below 156 when dealing) does a key skip
			// the animation; the skip repeats the run loop's end-of-deal branch.
			if (timer < 156) { //按任意键跳过发牌
				timer = 30;

				if (logic.turnIndex[0] == 0) { //确定叫分标记到哪个用户
					frame = 0;
					timer = 0;
					counter = 30;
					selected = 0;

					//状态转向玩家叫分
					state = 57;
				} else {
					frame = 8;

					//状态转向电脑叫分
					state = 58;
				}
			}

			break;

		case 53: //处理玩家出牌画面
			switch (keyCode) {
			case -5:
			case KEY_NUM5:
				// Pressing OK with nothing selected is still passed through playCards. Only
				// on success does the pass confirmation screen open.
				if (logic.selectedCards.length == 0) { //玩家不出
					if (logic.playCards()) {
						logic.currentCard = 0; //将当前选牌置为初始值

						// A finished game goes to the result screen; run plays the win clip there
						// through winSoundPending.
						if (logic.finished) {
							timer = 0;

							winSoundPending = true;

							state = 61;
						} else {
							// The player's previously shown cards are cleared from the table
							// before the pass confirmation appears.
							logic.stackSizes[logic.turnIndex[1]] = 0;

							selected = 0;

							timer = 0;

							state = 54;
						}
					}
				} else { //出牌
					if (logic.playCards()) {
						logic.currentCard = 0; //将当前选牌置为初始值

						if (logic.finished) {
							timer = 0;

							winSoundPending = true;

							state = 61;
						} else {
							// frame 0 and timer 10 give state 56 ten ticks of waiting before
							// advancePlay; playSoundPending makes run play the card clip once.
							frame = 0;

							timer = 10;

							playSoundPending = true;

							//状态转向等待（出牌后发出声音）
							state = 56;
						}
					}
				}

				break;

			case -4:
			case KEY_NUM6:
				logic.currentCard--; //当前选牌右移

				if (logic.currentCard < 0) { //如当选牌位于最右侧，则回到最左侧。
					logic.currentCard = (byte) (logic.handSizes[0] - 1);
				}

				break;

			case -3:
			case KEY_NUM4:
				logic.currentCard++; //当前选牌左移

				if (logic.currentCard > logic.handSizes[0] - 1) { //如当选牌位于最左侧，则回到最右侧。
					logic.currentCard = 0;
				}

				break;

			case -2:
			case KEY_NUM8:
				logic.updateSelection(false); //将当前选牌设为未选中

				break;

			case -1:
			case KEY_NUM2:
				logic.updateSelection(true); //将当前选牌设为选中

				break;
			}

			break;

		case 54: //处理不出确认画面
			switch (keyCode) {
			case -5:
			case KEY_NUM5:
				// selected 0 confirms the pass (left button); 1 goes back to choosing cards.
				if (selected == 0) {
					logic.makeMove();

					frame = 0;

					timer = 10;

					playSoundPending = true;

					state = 56;
				} else {
					//返回出牌
					state = 53;
				}

				break;

			case -4:
			case KEY_NUM6:
				selected = 1;
				break;

			case -3:
			case KEY_NUM4:
				selected = 0;
				break;
			}

			break;

		case 55:
			break;

		case 56:
			break;

		case 57: //处理玩家叫分画面
			switch (keyCode) {
			case -5:
			case KEY_NUM5:
				// Options run left to right as bids above bids[3] followed by pass: with bids[3] =
				// 1, selected 0 bids 2, 1 bids 3 and 2 (= 3 - 1) passes.
				if (selected == 3 - logic.bids[3]) { //选中不叫
					logic.bids[0] = -1;
				} else {
					// selected 0 means one more than bids[3]; for example bids[3] = 0 and selected
					// 2 give a bid of 3.
					logic.bids[0] = (byte) (selected + logic.bids[3] + 1);
					if (logic.bids[0] == 3) { //叫3分时其余未叫的玩家视为不叫
						for (int i = 0; i < 3; i++) {
							if (logic.bids[i] == 0) {
								logic.bids[i] = -1;
							}
						}
						logic.bids[3] = 3;
					}
				}
				// Any bid or pass goes to the 10-tick after-bid wait, which then calls advanceBid.
				frame = 0;
				timer = 10;
				state = 59;
				break;

			case -4:
			case KEY_NUM6:
				selected++;
				// Left and right wrap over the 4 - bids[3] options.
				if (selected > 3 - logic.bids[3]) {
					selected = 0;
				}
				break;

			case -3:
			case KEY_NUM4:
				selected--;
				if (selected < 0) {
					selected = 3 - logic.bids[3];
				}
				break;
			}

			break;

		case 58:
			break;

		case 59:
			break;

		case 61: //处理游戏结束画面

			switch (keyCode) {
			case -7:
				// The right soft key goes to the menu loader, which also closes the player; the
				// left one redeals through the deal marker 156.
				timer = 0;

				//状态转向主菜单
				state = 21;

				break;
			case -6:
				timer = 156;
				counter = 0;

				//状态转向发牌
				state = 52;

				break;
			}

			break;

		case 63: //跳过开局介绍
			// Skipping the intro enters dealing with timer 156, so run deals on its next tick.
			timer = 156;
			counter = 0;
			state = 52;
			break;

		case 101: //处理游戏中菜单

			// Keys act only while the list is open; the plain paused text responds only to the
			// soft keys handled above.
			if (inPauseMenu) {
				switch (keyCode) {

				//选项确定
				case -6:
				case -5:
				case KEY_NUM5:
					switch (pauseSelected) {
					case 0: //返回游戏
						// Continue restores the saved game state and restarts music.
						inPauseMenu = false;
						state = prevState;
						if ((player != null) && musicOn && !musicName.equals("")) {
							try {
								player.start();
							} catch (Exception e) {
							}
						}
						break;

					case 1: //返回菜单
						timer = 0;
						prevState = state;
						// Going through state 21 closes the player and drops the table images.
						state = 21;
						return;

					case 2: //帮助
						// Help and settings leave prevState as the game state, so their exit paths
						// come back to the pause menu.
						selected = 0;
						scroll = 0;
						state = 2;
						return;

					case 3: //设置
						// Settings open through loader state 3, which reloads their images and
						// resets selected.
						state = 3;
						return;
					case 4: //退出
						midlet.exit();
						return;
					}
					break;

				case KEY_NUM6:
				case -4:
					break;

				case KEY_NUM4:
				case -3:
					break;

				//方向键下移（选中下一选项）
				case KEY_NUM8:
				case -2:
					if (pauseSelected == 4) {
						pauseSelected = 0;
					} else {
						pauseSelected++;
					}

					break;

				//方向键上移（选中上一选项）
				case KEY_NUM2:
				case -1:
					if (pauseSelected == 0) {
						pauseSelected = 4;
					} else {
						pauseSelected--;
					}

					break;
				}
			}

			break;

		default:
			break;

		} // switch结束

	} // 当键盘上的键分下时做出相应的反映结束

	/**
	 * 线程的方法，Runnable接口中定义的抽象方法。 游戏中各状态（页面）播放时间，状态控制，播放结束后状态处理等，都
	 * 在此方法中进行控制。
	 */
	public final void run() {

		long endTime;
		long elapsedTime;

		try {
			// Each pass handles one tick of the current state, then paints synchronously and waits
			// out the rest of a 100 ms frame.
			while (running) {
				endTime = System.currentTimeMillis();
				switch (state) {
				case 1:
					// About and help draw no images, so both image sets are nulled on every tick
					// they are shown.
					images = null;
					menuImages = null;
					break;

				case 2:
					images = null;
					menuImages = null;
					break;

				case 3: //设置画面，初始化设置项目的状态
					selected = 0;

					soundOn = midlet.soundOn;
					musicOn = midlet.musicOn;
					images = null;
					menuImages = null;

					// Three settings pictures replace whatever images held; state 6 draws
					// images[0] to images[2].
					images = new Image[3];
					try {
						images[0] = Image.createImage("/res/o1_1.png");
						images[1] = Image.createImage("/res/o1_2.png");
						images[2] = Image.createImage("/res/o1_3.png");
					} catch (Exception e) {
						images = null;
					}

					state = 6;

					break;

				case 10: //第一张logo的处理
					// timer starts at 10 and drops by 2, leaving 8, 6, 4, 2, 0; the sixth tick
					// sees 0, so the first logo shows about 0.6 s unless a key skips it.
					if (timer <= 0) {
						timer = 55;

						state = 11;
					} else {
						timer -= 2;
					}

					break;

				case 11: //第二张logo的处理

					//确定是否已经生成牌图片
					if (cardImages == null) {
						// Slicing runs on this thread, lowering timer once per card and repainting
						// each time; the 55 slices bring the 55 set on entry to 0, so the second
						// logo lasts as long as the slicing.
						loadCardImages();
					}
					//判断是否停留时间结束
					if (timer <= 0) {
						timer = 10;

						state = 12;
					}

					break;

				case 12:
					// State 12 passes straight on to the menu loader.
					timer = 0;

					prevState = state;

					state = 21;

					break;

				case 21: //进入主菜单前释放资源并载入菜单图片
					int i;
					// The player is stopped, released and closed before the menu appears, so later
					// playMusic calls start from a null player.
					if (player != null) {
						if (player.getState() == Player.STARTED) {
							player.stop();
						}

						if (player.getState() != Player.CLOSED) {
							player.deallocate();
							player.close();
						}

						player = null;
					}

					selected = 0;
					// Every game image array is dropped so only the menu art is loaded.
					images = null;
					menuImages = null;
					avatarImages = null;
					tableImages = null;
					buttonImages = null;
					digitImages = null;
					textImages = null;
					cardBackImage = null;

					menuImages = new Image[2];
					try {
						menuImages[0] = Image.createImage("/res/main.png");
						menuImages[1] = Image.createImage("/res/poke.png");
					} catch (Exception e) {
						menuImages = null;
					}

					state = 22;

					break;

				case 23: //菜单选中后的处理
					// After 10 ticks the highlighted item picks the next state; prevState = 23
					// tells help and settings they were opened from the menu.
					if (timer <= 0) {
						timer = 0;

						switch (selected) {

						//开始游戏
						case 0:
							prevState = state; //保存当前状态
							state = 51;
							break;

						//游戏设置
						case 1:
							prevState = state; //保存当前状态
							state = 3;
							break;
						//游戏帮助
						case 2:
							prevState = state; //保存当前状态
							selected = 0;
							scroll = 0;
							state = 2;
							break;
						//关于游戏
						case 3:
							prevState = state; //保存当前状态
							state = 1;
							break;
						//退出游戏
						case 4:
							midlet.exit();
							break;
						default:
							break;
						}

					} else {
						timer -= 1; //停留时间

					}
					break;

				case 24: //菜单切换动画
					if (timer > 0) {
						timer--;
					} else {
						timer = 0;
						state = 22;
					}
					break;

				case 51: //载入牌桌资源
					// Each new game rereads the confirmed sound switches and clears the pause flag
					// before the table art loads.
					soundOn = midlet.soundOn;
					musicOn = midlet.musicOn;
					inPauseMenu = false;
					images = null;
					menuImages = null;

					// Computer avatars are picked anew for each game.
					loadAvatars();

					tableImages = new Image[6];
					buttonImages = new Image[5];
					digitImages = new Image[10];
					textImages = new Image[9];
					images = new Image[3];
					try {
						tableImages[0] = Image.createImage("/res/back.png"); // 牌桌背景
						tableImages[1] = Image.createImage("/res/back1.png"); // 选牌框
						tableImages[2] = Image.createImage("/res/time.png"); // 沙漏
						tableImages[3] = Image.createImage("/res/coff1.png"); // 咖啡杯
						tableImages[4] = Image.createImage("/res/coff2.png"); // 咖啡杯
						tableImages[5] = Image.createImage("/res/conn.png");
						buttonImages[0] = Image.createImage("/res/pass.png"); // 不出按钮
						buttonImages[1] = Image.createImage("/res/pass1.png");
						buttonImages[2] = Image.createImage("/res/pass2.png");
						buttonImages[3] = Image.createImage("/res/call.png"); // 分数选取框
						buttonImages[4] = Image.createImage("/res/score.png"); // 分数
						Image digitStrip = Image.createImage("/res/num.png"); // 数字

						Graphics gg;
						// num.png holds the digits side by side, 7 px each: digit i is cut by
						// drawing the strip at x = -i * 7 into a 7×9 image, so digit 3 comes from
						// x 21 to 27.
						for (i = 0; i < 10; i++) {
							digitImages[i] = Image.createImage(7, 9);
							gg = digitImages[i].getGraphics();
							gg.drawImage(digitStrip, -i * 7, 0, Graphics.TOP | Graphics.LEFT);
						}

						textImages[0] = Image.createImage("/res/text1.png");
						textImages[1] = Image.createImage("/res/text2.png");
						textImages[2] = Image.createImage("/res/text3.png");
						textImages[3] = Image.createImage("/res/text4.png");
						textImages[4] = Image.createImage("/res/text5.png");
						textImages[6] = Image.createImage("/res/talk1.png"); // 对话气泡
						textImages[7] = Image.createImage("/res/talk2.png");
						textImages[8] = Image.createImage("/res/talk3.png");

						cardBackImage = Image.createImage("/res/poke.png"); // 牌背

						images[0] = Image.createImage("/res/fl1.png");
						images[1] = Image.createImage("/res/fl2.png");
						images[2] = Image.createImage("/res/fl3.png");

					} catch (IOException ex) {
					}

					// Any clip still pending from the previous game is discarded.
					playSoundPending = false;
					winSoundPending = false;

					// The intro then runs 150 ticks, about 15 s, unless a key skips it.
					timer = 150;
					counter = 0;

					state = 63;

					break;

				case 52: //游戏发牌画面的处理
					// timer 156 is the deal marker: the deal happens once, timer drops to 155 so
					// it is not repeated, and background music starts; paint animates dealing
					// while 3 < timer <= 155.
					if (timer >= 156) {
						images = null;
						logic.deal();
						timer--;
						if (musicOn) {
							musicName = "back";
							playMusic(musicName, 0);
						}
					} else {
						timer--;
					}
					if (timer <= 0) {
						timer = 30;
						// The first bidder is turnIndex[0]: seat 0 gets the player's 30-step
						// countdown, other seats the 8-frame computer delay.
						if (logic.turnIndex[0] == 0) {
							frame = 0;
							timer = 0;
							counter = 30;
							selected = 0;
							state = 57;
						} else {
							frame = 8;
							state = 58;
						}
					}
					break;

				case 53: //玩家出牌倒计时
					// timer climbs 0 to 10, and the next tick resets it and lowers counter, so
					// each of the 30 steps takes 11 ticks, about 1.1 s.
					if (timer >= 10) {
						timer = 0;
						counter--;
					} else {
						timer++;
					}
					// frame counts down on even ticks, flipping the cup image drawn by
					// drawThinking.
					if (timer % 2 == 0 && frame > 0) {
						frame--;
					}
					int chance;
					// 倒计时快结束时电脑玩家随机催促
					if (counter < 10 && counter > 1 && !chatVisible && (chance = logic.nextRandom(0L, 100)) > 95) {
						// chance is drawn only when the earlier tests pass; a value above 95 makes
						// chance % 2 + 1 pick computer seat 1 or 2.
						chatVisible = true;
						chatSpeaker = chance % 2 + 1;
						chatTimer = 10;
						chatText = chatLines[1][logic.nextRandom(0L, 3)];
					}
					// When the countdown runs out, the move is made for the player and the game
					// goes through the same post-play wait as a manual play. keyPressed holds the
					// same lock, so a key that already played this turn leaves the state changed.
					synchronized (this) {
						if (counter <= 0 && state == 53) {
							logic.makeMove();
							frame = 0;
							timer = 10;
							playSoundPending = true;
							state = 56;
						}
					}
					break;

				case 54: //不出确认倒计时
					if (timer >= 10) {
						timer = 0;
						counter--;
					} else {
						timer++;
					}
					// Same lock and state check as in state 53: when the pass confirmation times
					// out, the move is made and the after-play wait begins.
					synchronized (this) {
						if (counter <= 0 && state == 54) {
							logic.makeMove();
							frame = 0;
							timer = 10;
							playSoundPending = true;
							state = 56;
						}
					}
					break;

				case 55: //电脑出牌
					// Starting from frame 8 and timer 30, frame drops on each even tick and the
					// move is made on the first even tick after it reaches 0, about 18 ticks in
					// all.
					timer++;
					if (timer % 2 == 0) {
						if (frame > 0) {
							frame--;
						} else {
							logic.playComputerTurn();
							// A finished game goes to the result screen with the win clip pending;
							// otherwise to the after-play wait.
							if (logic.finished) {
								frame = 0;
								timer = 10;
								winSoundPending = true;
								state = 61;
							} else {
								frame = 0;
								timer = 10;
								playSoundPending = true;
								state = 56;
							}
						}
					}
					break;

				case 56: //出牌后等待
					// The card clip plays once per play; it replaces the running music, which
					// playerUpdate restarts when the clip ends.
					if (playSoundPending) {
						playSoundPending = false;
						if (soundOn) {
							soundName = "sound01";
							playMusic(soundName, 0);
						}
					}
					if (timer > 0) {
						timer--;
					} else {
						// After the 10-tick wait, logic.clearNextFlag runs before advancePlay
						// moves the turn on.
						logic.clearNextFlag();
						advancePlay();
					}
					break;

				case 57: //玩家叫分倒计时
					if (timer >= 10) {
						timer = 0;
						counter--;
					} else {
						timer++;
					}
					if (timer % 2 == 0 && frame > 0) {
						frame--;
					}
					synchronized (this) {
						if (counter <= 0 && state == 57) { //超时视为不叫
							logic.bids[0] = -1;
							frame = 0;
							timer = 10;
							state = 59;
						}
					}
					break;

				case 58: //电脑叫分
					timer++;
					if (timer % 2 == 0) {
						if (frame > 0) {
							frame--;
						} else {
							// A computer bid uses the same 8-frame delay as a computer play.
							logic.chooseBid();
							frame = 0;
							timer = 10;
							state = 59;
						}
					}
					break;

				case 59: //叫分后等待
					if (timer > 0) {
						timer--;
					} else {
						advanceBid();
					}
					break;

				case 61: //游戏结束画面的处理
					// The win clip plays once on entering the result screen; as it is sound02,
					// playerUpdate does not restart the music after it.
					if (winSoundPending) {
						winSoundPending = false;
						if (soundOn) {
							soundName = "sound02";
							playMusic(soundName, 0);
						}
					}

					break;

				case 63: //开局介绍
					if (timer > 0) {
						timer--;
					} else {
						// End of the intro enters dealing with the deal marker 156 and the dealing
						// phase at 0.
						timer = 156;
						counter = 0;
						state = 52;
					}
					break;

				default:
					break;

				} // switch结束

				//对话显示计时
				if (chatVisible) {
					// The bubble is timed here for every state, so a bubble raised in one state
					// keeps running down in the next.
					if (chatTimer > 0) {
						chatTimer--;
					} else {
						chatVisible = false;
						chatTimer = 0;
						chatText = "";
					}
				}

				repaint();
				// serviceRepaints blocks until paint has run, so each tick's state is drawn before
				// the wait.
				serviceRepaints();

				System.gc();

				Thread.yield(); //确保其他线程运行

				elapsedTime = System.currentTimeMillis() - endTime;
				// Pads each pass to 100 ms; a pass that took longer starts the next at once. wait
				// releases the lock, so keyPressed can run meanwhile.
				if (elapsedTime < 100L) {
					synchronized (this) {
						wait(100L - elapsedTime);
					}
				}
			} // 线程运行结束

		} catch (Exception e) { // 捕获异常

		}

	} // 线程的方法结束

	// 绘制带描边的文字
	private static void drawOutlinedText(Graphics g, String text, int x, int y, int r1, int g1, int b1, int r2, int g2, int b2, int type) {
		int anchor;
		// Type 1 centres the text, and other types left-align it.
		if (type == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		} else if (type == 1) {
			anchor = Graphics.TOP | Graphics.HCENTER;
		} else {
			anchor = Graphics.TOP | Graphics.LEFT;
		}

		// Draws the text at its eight neighbour offsets in the first colour, then once at the
		// point in the second colour on top, giving a one-pixel outline.
		g.setColor(r1, g1, b1);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);

		g.setColor(r2, g2, b2);
		g.drawString(text, x, y, anchor);

	} // 文字描边绘制结束

	/* 帮助画面绘制 */
	private final void drawHelp(Graphics g, int size,
			String[] helpTitles, String[] helpTexts) {

		//填充背景
		g.setColor(0, 121, 196);
		g.fillRect(0, 0, screenWidth, screenHeight);

		drawFrame(g, 0, 0, screenWidth - 1, screenHeight - 1, 0, 121, 196);

		Font helpfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setFont(helpfont);

		int h = helpfont.getHeight();
		// Tab width comes from the first title only; each title has the same four characters, so
		// all tabs match.
		int w = helpfont.stringWidth(helpTitles[0]);

		//绘制帮助选项
		for (int i = 0; i < size; i++) {
			//填充选中选项背景颜色
			if (i == selected) {
				g.setColor(250, 207, 94);
				// Tab i starts at x 6 + i * (w + 8): a box w + 4 wide plus a 4 px gap, with its
				// text inset 3 px.
				g.fillRoundRect(6 + i * (w + 4 + 4), 4, w + 4, h + 2, 1, 1);
			}

			g.setColor(0, 0, 96);
			g.drawRoundRect(6 + i * (w + 4 + 4), 4, w + 4, h + 2, 1, 1);

			if (i == selected) //选中选项显示
			{
				g.setColor(205, 1, 0);
				g.drawString(helpTitles[i], 9 + i * (w + 4 + 4), 7, Graphics.TOP | Graphics.LEFT);
			} else { //未被选中选项显示
				g.setColor(255, 255, 255);
				g.drawString(helpTitles[i], 9 + i * (w + 4 + 4), 7, Graphics.TOP | Graphics.LEFT);
			}

		}

		g.setColor(0, 0, 96);
		// Divider just below the h + 2 tall tab boxes that start at y 4.
		g.drawLine(0, h + 2 + 4 + 2, screenWidth, h + 2 + 4 + 2);

		g.setColor(255, 255, 255);
		drawScrollContent(g, helpTexts[selected]);

	} // 帮助画面绘制结束

	/* 边框显示 */
	private static void drawFrame(Graphics g, int x, int y, int w, int h, int a, int b, int c) {
		// Fills the box, draws an outer border and a second one 2 px inside, and marks each corner
		// with a 4 px square.
		g.setColor(a, b, c);
		g.fillRect(x, y, w, h);

		g.setColor(0, 0, 96);

		g.drawRect(x, y, w, h);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);

		g.drawRect(x, y, 4, 4);
		g.drawRect(x + w - 4, y, 4, 4);
		g.drawRect(x, y + h - 4, 4, 4);
		g.drawRect(x + w - 4, y + h - 4, 4, 4);

	} // 边框显示结束

	// 绘制帮助文字内容及滚动条，每行11字，最多12行
	private final void drawScrollContent(Graphics g, String text) {

		int x = 0;
		int y = 0;

		// Line count assumes 11 characters per line: 300 characters give 28 lines and, with 12
		// visible, maxScroll 16; 110 characters give 11 lines and no scrolling.
		int sum = text.length() / 11 + 1;
		int maxScroll;

		//判断最大滚动行数
		if (sum > 12) {
			maxScroll = sum - 12;
		} else {
			maxScroll = 0;
		}

		//拖动滚动条，以确保滚动条状态不超出范围
		if (scroll < 0) {
			// Clamping here bounds the unbounded scroll changes made in keyPressed.
			scroll = 0;
		}
		if (scroll > maxScroll) {
			scroll = maxScroll;
		}

		for (int i = scroll * 11; i < text.length(); i++) {
			// A new line starts at each multiple of 11 except the first character drawn.
			if ((i % 11 == 0) && (i != scroll * 11)) {
				x = 0;
				y++;
			}

			//超出最大显示行数只显示限定行数的文字
			if (y == 12) {
				break;
			}

			// One character per drawString on a fixed 13×14 grid, so lines break without regard to
			// words or character widths.
			g.drawString(text.substring(i, i + 1), 10 + x * 13, 30 + y * 14, Graphics.TOP | Graphics.LEFT);

			x++;
		}

		//  绘制滚动条
		g.setColor(252, 154, 45);
		g.fillRect(165, 33, 5, 162);

		// The track is 162 px tall at x 165; the thumb moves thumbStep per line, so maxScroll 16
		// gives 162 / 17 = 9 px.
		int thumbStep = 162 / (maxScroll + 1);

		if (thumbStep <= 0) {
			thumbStep = 1;
		}

		g.setColor(204, 101, 0);
		// When a full step would run past the track, the thumb is sized to end exactly at its
		// bottom, y 195.
		if (35 + (scroll + 1) * thumbStep > 197) {
			g.fillRect(165, 33 + scroll * thumbStep, 5, 162 - scroll * thumbStep);
		} else {
			g.fillRect(165, 33 + scroll * thumbStep, 5, thumbStep);
		}

	} // 文字内容绘制结束

	// 绘制底部栏
	private void drawTable(Graphics g) {
		//填充背景
		g.drawImage(tableImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(255, 255, 255);
		// Only the bottom soft-key labels depend on state: result screen, pause menu, plain pause
		// and play each use their own pair.
		if (state == 61) {
			g.drawImage(textImages[3], 2, 186, Graphics.TOP | Graphics.LEFT);
			g.drawImage(textImages[4], 142, 186, Graphics.TOP | Graphics.LEFT);
			return;
		}

		if (state == 101) {
			if (inPauseMenu) {
				g.drawImage(textImages[2], 2, 186, Graphics.TOP | Graphics.LEFT);
				g.drawImage(textImages[1], 142, 186, Graphics.TOP | Graphics.LEFT);
				return;
			} else {
				g.drawImage(textImages[0], 2, 186, Graphics.TOP | Graphics.LEFT);
				g.drawImage(tableImages[5], 142, 186, Graphics.TOP | Graphics.LEFT);

			}

		} else {
			g.drawImage(textImages[0], 2, 186, Graphics.TOP | Graphics.LEFT);
			g.drawImage(textImages[1], 142, 186, Graphics.TOP | Graphics.LEFT);
		}

	}

	// 绘制得分表
	private void drawScoreTable(Graphics g) {
		int i;
		drawFrame(g, 38, 38, 100, 80, 252, 194, 0);

		g.setColor(255, 255, 255);
		g.drawString("本局", 78, 41, Graphics.TOP | Graphics.HCENTER);
		g.drawString("总分", 118, 41, Graphics.TOP | Graphics.HCENTER);

		for (i = 0; i < 3; i++) {
			g.drawImage(avatarImages[i], 42, 58 + i * 20, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 0, 0);
			// Columns labelled this round and total show totals[i + 3] and totals[i] for seats
			// 0-2.
			g.drawString(String.valueOf(logic.totals[i + 3]), 78, 61 + i * 20, Graphics.TOP | Graphics.HCENTER);
			g.drawString(String.valueOf(logic.totals[i]), 118, 61 + i * 20, Graphics.TOP | Graphics.HCENTER);
		}

	}

	// 发牌过程画面
	private void drawDistribute(Graphics g) {

		// The deck shape follows the 0-8 phase in counter: phases 0, 3 and 6 nudge one card down,
		// right or left, toward seat 0, 1 or 2.
		if (counter == 0) {
			g.drawImage(cardBackImage, 78, 90, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 79, 89, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 80, 100, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 81, 87, Graphics.TOP | Graphics.LEFT);
		} else if (counter == 3) {
			g.drawImage(cardBackImage, 78, 90, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 87, 89, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 80, 88, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 81, 87, Graphics.TOP | Graphics.LEFT);
		} else if (counter == 6) {
			g.drawImage(cardBackImage, 78, 90, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 71, 89, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 80, 88, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 81, 87, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(cardBackImage, 78, 90, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 79, 89, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 80, 88, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardBackImage, 81, 87, Graphics.TOP | Graphics.LEFT);

		}
		int i, p;
		int x, y, x1, y1;
		for (i = 0; i < 3; i++) {
			// Cards per hand grow as dealing proceeds: num = 16 - (timer - 3) / 9, so timer 155
			// gives 0, timer 84 gives 7 and timer 4 gives 16.
			int num = 16 - (timer - 3) / 9;
			switch (i) {
			case 0:
				// Within each 9-phase cycle a seat gets one extra card once the phase passes 0, 3
				// or 6, so the three hands fill in rotation.
				if (counter > 0) {
					num++;
				}
				// Seat 0 is laid along the bottom, seats 1 and 2 down the right and left, each
				// centred by hand length at 6 px per card.
				x = (screenWidth - (num * 6 + 16)) / 2;
				y = 150;
				x1 = (screenWidth - (num * 6 + 16)) / 2;
				y1 = 130;
				break;
			case 1:
				if (counter > 3) {
					num++;
				}
				x = 148;
				y = (screenHeight - (num * 6 + 27)) / 2;
				x1 = 140;
				y1 = (screenHeight - (num * 6 + 27)) / 2;
				break;
			default:
				if (counter > 6) {
					num++;
				}
				x = 7;
				y = (screenHeight - (num * 6 + 27)) / 2;
				x1 = 15;
				y1 = (screenHeight - (num * 6 + 27)) / 2;
				break;
			}

			for (p = 0; p < num; p++) {
				if (i == 0) {
					// At phases 1, 4 and 7 the middle card of that seat's hand is drawn shifted
					// toward the deck (y1 or x1).
					if (counter == 1 && p == num / 2) {
						g.drawImage(cardImages[54], x, y1, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(cardImages[54], x, y, Graphics.TOP | Graphics.LEFT);
					}
					x += 6;
				}
				if (i == 1) {
					if (counter == 4 && p == num / 2) {
						g.drawImage(cardImages[54], x1, y, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(cardImages[54], x, y, Graphics.TOP | Graphics.LEFT);
					}

					y += 6;
				}
				if (i == 2) {
					if (counter == 7 && p == num / 2) {
						g.drawImage(cardImages[54], x1, y, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(cardImages[54], x, y, Graphics.TOP | Graphics.LEFT);
					}

					y += 6;
				}
			}

		}

		// paint itself advances the phase, so dealing animates once per repaint.
		counter++;
		counter %= 9;
	}

	// 玩家头像、底牌及底分倍数
	private void drawSeats(Graphics g) {
		g.setColor(255, 255, 0);
		g.drawRect(79, 103, 18, 18);
		g.setColor(32, 103, 229);
		g.fillRect(80, 104, 17, 17);

		// Once bidding is over, the seat in turnIndex[0] shows avatarImages[3] in place of its
		// avatar.
		if (logic.turnIndex[0] == 0 && !logic.bidding) {
			g.drawImage(avatarImages[3], 81, 105, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(avatarImages[0], 81, 105, Graphics.TOP | Graphics.LEFT);
		}
		drawNumber(g, logic.handSizes[0], 99, 108);

		g.setColor(255, 255, 0);
		g.drawRect(153, 52, 18, 18);
		g.setColor(32, 103, 229);
		g.fillRect(154, 53, 17, 17);

		if (logic.turnIndex[0] == 1 && !logic.bidding) {
			g.drawImage(avatarImages[3], 155, 54, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(avatarImages[1], 155, 54, Graphics.TOP | Graphics.LEFT);
		}
		drawNumber(g, logic.handSizes[1], 156, 72);

		g.setColor(255, 255, 0);
		g.drawRect(5, 52, 18, 18);
		g.setColor(32, 103, 229);
		g.fillRect(6, 53, 17, 17);

		if (logic.turnIndex[0] == 2 && !logic.bidding) {
			g.drawImage(avatarImages[3], 7, 54, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(avatarImages[2], 7, 54, Graphics.TOP | Graphics.LEFT);
		}
		drawNumber(g, logic.handSizes[2], 8, 72);

		g.setColor(98, 197, 254);
		g.drawRect(37, 9, 75, 36);
		g.setColor(33, 100, 230);
		g.fillRect(38, 10, 73, 34);

		int index;
		byte rank;
		byte type;
		if (logic.bidding) { //底牌未亮出时显示牌背
			g.drawImage(cardImages[54], 39, 11, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardImages[54], 63, 11, Graphics.TOP | Graphics.LEFT);
			g.drawImage(cardImages[54], 87, 11, Graphics.TOP | Graphics.LEFT);
		} else {
			for (int i = 0; i < 3; i++) {
				rank = logic.bottomCards[i][0];
				type = logic.bottomCards[i][1];

				//确定当前要显示的牌
				if (rank > 13) { //王：花色1为52号图片，花色2为53号
					index = 51 + type;
				} else {
					// Other cards index the 13-column sheet by suit row and rank column: suit 2,
					// rank 5 gives (2 - 1) * 13 + 4 = 17.
					index = (type - 1) * 13 + (rank - 1);
				}

				g.drawImage(cardImages[index], 39 + i * 24, 11, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setColor(255, 255, 255);
		g.drawString("底分：", 115, 12, Graphics.TOP | Graphics.LEFT);
		g.drawString("倍数：", 115, 30, Graphics.TOP | Graphics.LEFT);
		// bids[3] is shown as the base score, with the multiplier beneath it.
		g.drawString(String.valueOf(logic.bids[3]), 144, 13, Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(logic.multiplier), 144, 31, Graphics.TOP | Graphics.LEFT);

		drawHand(g);
	}

	// 绘制当前出牌玩家的等待标示
	private void drawThinking(Graphics g) {
		// turnIndex[1] is the acting seat; its cup animates only in states where that seat is
		// deciding (53 or 57 for the player, 55 or 58 for computers).
		int who = logic.turnIndex[1];
		switch (who % 3) {
		case 0:
			g.setColor(255, 255, 0);
			g.drawRect(79, 103, 18, 18);
			g.setColor(32, 103, 229);
			g.fillRect(80, 104, 17, 17);

			if (frame % 2 == 0 && (state == 53 || state == 57)) {
				g.drawImage(tableImages[3], 81, 105, Graphics.TOP | Graphics.LEFT);
			} else if (state == 53 || state == 57) {
				g.drawImage(tableImages[4], 81, 105, Graphics.TOP | Graphics.LEFT);
			}

			// The hourglass and countdown appear only when seat 0 acts.
			g.drawImage(tableImages[2], 6, 7, Graphics.TOP | Graphics.LEFT);
			drawCountdown(g);

			break;

		case 1:
			g.setColor(255, 255, 0);
			g.drawRect(153, 52, 18, 18);
			g.setColor(32, 103, 229);
			g.fillRect(154, 53, 17, 17);

			if (frame % 2 == 0 && (state == 55 || state == 58)) {
				g.drawImage(tableImages[3], 155, 54, Graphics.TOP | Graphics.LEFT);
			} else if (state == 55 || state == 58) {
				g.drawImage(tableImages[4], 155, 54, Graphics.TOP | Graphics.LEFT);
			}

			break;

		case 2:
			g.setColor(255, 255, 0);
			g.drawRect(5, 52, 18, 18);
			g.setColor(32, 103, 229);
			g.fillRect(6, 53, 17, 17);

			if (frame % 2 == 0 && (state == 55 || state == 58)) {
				g.drawImage(tableImages[3], 7, 54, Graphics.TOP | Graphics.LEFT);
			} else if (state == 55 || state == 58) {
				g.drawImage(tableImages[4], 7, 54, Graphics.TOP | Graphics.LEFT);
			}

			break;

		default:
			break;

		}

	}

	// 绘制叫分
	private void drawBid(Graphics g) {
		if (logic.turnIndex[1] == 0 && state == 57) { //玩家叫分时绘制分数选择条

			// y is the number of options left, bids above bids[3] plus pass. The bar is 3 + y * 28
			// px wide, centred on x 88: y 4 spans x 31 to 146, y 2 spans x 59 to 118.
			int y = 4 - logic.bids[3];
			g.setClip(88 - (3 + y * 28) / 2, 84, 3 + y * 28, 19);

			g.setColor(255, 255, 0);
			g.drawRect(88 - (3 + y * 28) / 2, 84, 2 + y * 28, 18);

			g.setColor(252, 194, 0);
			g.fillRect(88 - (3 + y * 28) / 2 + 1, 85, 1 + y * 28, 17);

			// The score strip holds 28 px entries 1, 2, 3 and pass; shifting it by (y - 4) * 14
			// lets the clipped bar show only the remaining options, so with bids[3] = 2 it starts
			// at x 4 and shows 3 and pass.
			g.drawImage(buttonImages[4], 32 + (y - 4) * 14, 85, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);

			// Highlight box position for each option count, with selected 0 at the bar's left end.
			switch (y) {
			case 1:
				g.drawImage(buttonImages[3], 74, 85, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(buttonImages[3], 88 + (selected - 1) * 28, 85, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(buttonImages[3], 74 + (selected - 1) * 28, 85, Graphics.TOP | Graphics.LEFT);
				break;
			case 4:
				g.drawImage(buttonImages[3], 88 + (selected - 2) * 28, 85, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
			}
		} else {
			// Otherwise each seat's bid shows in a one-entry window: 0 means not yet bid and draws
			// nothing, -1 (pass) shows entry 4, and bid 2 puts the strip at 75 - 28 = 47.
			byte bid = logic.bids[0];
			if (bid != 0) {
				if (bid == -1) { //不叫
					bid = 4;
				}

				g.setClip(74, 86, 31, 19);
				g.setColor(255, 255, 0);
				g.drawRect(74, 86, 30, 18);
				g.setColor(32, 103, 229);
				g.fillRect(75, 87, 29, 17);

				g.drawImage(buttonImages[4], 75 - (bid - 1) * 28, 87, Graphics.TOP | Graphics.LEFT);

				g.setClip(0, 0, screenWidth, screenHeight);
			}
		}
		if (logic.bids[1] != 0) {
			byte bid = logic.bids[1];

			if (bid == -1) {
				bid = 4;
			}
			g.setClip(122, 52, 31, 19);
			g.setColor(255, 255, 0);
			g.drawRect(122, 52, 30, 18);
			g.setColor(32, 103, 229);
			g.fillRect(123, 53, 29, 17);
			g.drawImage(buttonImages[4], 123 - (bid - 1) * 28, 53, Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, screenWidth, screenHeight);

		}

		if (logic.bids[2] != 0) {
			byte bid = logic.bids[2];

			if (bid == -1) {
				bid = 4;
			}
			g.setClip(24, 52, 31, 19);
			g.setColor(255, 255, 0);
			g.drawRect(24, 52, 30, 18);
			g.setColor(32, 103, 229);
			g.fillRect(25, 53, 29, 17);

			g.drawImage(buttonImages[4], 25 - (bid - 1) * 28, 53, Graphics.TOP | Graphics.LEFT);

			g.setClip(0, 0, screenWidth, screenHeight);

		}
	}

	//显示手中牌及各玩家打出的牌
	private void drawHand(Graphics g) {
		int i, j, index, xp, yp, top;
		byte rank;
		int left;
		// A hand under 14 cards is centred at 10 px per card, so 10 cards start at (176 - 112) / 2
		// = 32; longer hands start at x 12.
		if (logic.handSizes[0] < 14) {
			left = (screenWidth - (logic.handSizes[0] * 10 + 12)) / 2;
		} else {
			left = 12;
		}

		int who;

		// Cards are drawn from the highest index down, so index 0 lands at the far right. This is
		// why key 6 decrements currentCard to move right.
		for (j = logic.handSizes[0] - 1; j >= 0; j--) {
			who = logic.turnIndex[1] % 3;
			if (who == 0) {
				top = 137;
				// Selected cards are raised 10 px, but only while seat 0 is acting.
				for (i = 0; i < logic.selectedCards.length; i++) {
					if (j == logic.selectedCards[i]) { //选中的牌上移
						top = 127;
						break;
					}
				}
			} else {
				top = 137;
			}
			//超过13张时分两行显示
			if ((logic.handSizes[0] > 13) && (j < logic.handSizes[0] - 13)) {
				top += 15;

				if (j == logic.handSizes[0] - 14) {
					left = 12;
				}
			}
			//输出单张牌，如果该牌值小于或等于13，则读取牌图片数组；如大于13，则为王。
			if (logic.hands[0][j][0] != 0 || logic.hands[0][j][1] != 0) {
				if ((rank = logic.hands[0][j][0]) > 13) {
					if (logic.hands[0][j][1] == 1) {
						g.drawImage(cardImages[52], left, top, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawImage(cardImages[53], left, top, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					//确定当前要显示的牌
					index = (logic.hands[0][j][1] - 1) * 13 + (rank - 1);

					g.drawImage(cardImages[index], left, top, Graphics.TOP | Graphics.LEFT);
				}
				if (who == 0 && j == logic.currentCard) {
					g.drawImage(tableImages[1], left - 2, top - 3, Graphics.TOP | Graphics.LEFT);

				}
			}
			left += 10;
		}

		int p;
		// Played cards are drawn for all three seats starting from turnIndex[0]; a positive
		// stackSizes lays them 6 px apart, and a negative one draws the tableImages[5] image at
		// that seat instead.
		for (p = 0; p < 3; p++) {
			who = (p + logic.turnIndex[0]) % 3;
			switch (who) {
			case 0:
				// Seat 0's played cards are centred; seat 1's end 32 px from the right edge.
				xp = (screenWidth - (logic.stackSizes[who] * 6 + 8)) / 2;
				yp = 68;
				break;

			case 1:
				xp = screenWidth - (logic.stackSizes[who] * 6 + 8) - 32;
				yp = 51;
				break;

			case 2:

				xp = 24;
				yp = 38;
				break;

			default:
				xp = -100;
				yp = -100;
				break;
			}

			if (logic.stackSizes[who] > 0) {
				for (i = 0; i < logic.stackSizes[who]; i++) {
					if ((rank = logic.stacks[who][i][0]) > 13) {
						//确定要为王
						if (logic.stacks[who][i][1] == 1) {
							g.drawImage(cardImages[52], xp, yp, Graphics.TOP | Graphics.LEFT);
						} else {
							g.drawImage(cardImages[53], xp, yp, Graphics.TOP | Graphics.LEFT);
						}
					} else {
						//确定当前要显示的牌
						index = (logic.stacks[who][i][1] - 1) * 13
								+ (rank - 1);
						g.drawImage(cardImages[index], xp, yp, Graphics.TOP | Graphics.LEFT);
					}
					xp += 6;

				}

			} else if (logic.stackSizes[who] < 0) {
				switch (who) {
				case 0:
					xp = (screenWidth - tableImages[5].getWidth()) / 2;
					yp = 88;
					break;
				case 1:
					xp = screenWidth - tableImages[5].getWidth() - 24;
					yp = 51;
					break;
				case 2:
					xp = 24;
					yp = 51;
					break;
				default:
					xp = -100;
					yp = -100;
					break;
				}

				g.drawImage(tableImages[5], xp, yp, Graphics.TOP | Graphics.LEFT);
			}

		}

	}

	//绘制不出按钮
	private void drawPassButton(Graphics g) {
		//绘制按钮
		g.drawImage(buttonImages[0], 88, 88, Graphics.HCENTER | Graphics.VCENTER);

		// selected 0 highlights the left (confirm) button, 1 the right one.
		if (selected == 0) {
			g.drawImage(buttonImages[1], 16, 102, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(buttonImages[2], 120, 102, Graphics.TOP | Graphics.LEFT);
		}
	}

	//绘制倒计时数字
	private void drawCountdown(Graphics g) {
		// counter is cut to two digits in place; 27 draws digit images 2 and 7.
		counter %= 100;
		int tens = counter / 10;
		int digit = counter % 10;

		//画数字沙漏
		g.drawImage(digitImages[tens], 10, 17, Graphics.TOP | Graphics.LEFT);
		g.drawImage(digitImages[digit], 16, 17, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 在指定位置显示2位数的数字图片
	 */
	private void drawNumber(Graphics g, int value, int x, int y) {
		// Splits value into tens and units: 17 draws 1 at x and 7 at x + 7.
		int tens = value / 10;
		int digit = value % 10;

		//画手中牌数
		g.drawImage(digitImages[tens], x, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(digitImages[digit], x + 7, y, Graphics.TOP | Graphics.LEFT);
	}

	//绘制聊天
	private void drawChatWord(Graphics g) {
		if (chatVisible) {
			int x;
			int y;
			// Each speaker has its own bubble image, all at y 22, and a text origin inside it; the
			// text fits 3 lines of 7 characters.
			switch (chatSpeaker) {
			case 0:
				x = 40;
				y = 43;
				break;
			case 1:
				x = 50;
				y = 53;
				break;
			default:
				x = 25;
				y = 38;
				break;
			}

			g.drawImage(textImages[6 + chatSpeaker], x, 22, Graphics.TOP | Graphics.LEFT);

			g.setColor(0, 0, 0);
			drawScrollText(g, chatText, y, 26, 3, 7);
		}

	}

	//滚动文字
	private void drawScrollText(Graphics g, String text, int left, int top, int line, int size) {

		int x = 0;
		int y = 0;

		// Same character grid as drawScrollContent but with size characters per line, line visible
		// lines and 12 px spacing, and no scrollbar; it reads and clamps the same scroll field as
		// the help pages.
		int sum = text.length() / size + 1;

		//判断最大滚动行数
		if (sum > line) {
			y = sum - line;
		} else {
			y = 0;
		}

		//拖动滚动条，以确保滚动条状态不超出范围
		if (scroll < 0) {
			scroll = 0;
		}
		if (scroll > y) {
			scroll = y;
		}

		// y is reused: after clamping it becomes the current line number.
		y = 0;

		for (int i = scroll * size; i < text.length(); i++) {
			if ((i % size == 0) && (i != scroll * size)) {
				x = 0;
				y++;
			}

			//超出最大显示行数只显示限定行数的文字
			if (y == line) {

				break;
			}

			g.drawString(text.substring(i, i + 1), left + x * 12, top + y * 12, Graphics.TOP | Graphics.LEFT);

			x++;
		}

	}

	//播放音乐
	private synchronized void playMusic(String name, int count) {
		// Synchronized because the loop and the player callback both call it. A running player is
		// replaced only when a different file is asked for, and an UNREALIZED, PREFETCHED or
		// CLOSED one is rebuilt.
		if (player == null) {
			loadAndPlay(name, count);
		} else {
			// This local state is the player's state, not the canvas state field.
			int state = player.getState();
			if (state == Player.STARTED) {
				String path = "/sound/" + name + ".mid";

				if (!soundName.equals(path)) {
					try {
						player.close();
					} catch (Exception e) {
					}

					loadAndPlay(name, count);
				}
			} else if (state == Player.UNREALIZED || state == Player.PREFETCHED || state == Player.CLOSED) {
				loadAndPlay(name, count);
			}
		}

	}

	//装载并播放音乐
	private void loadAndPlay(String name, int count) {
		try {
			// The previous player is stopped, deallocated and closed before the new one replaces
			// it.
			if (player != null) {
				if (player.getState() == Player.STARTED) {
					player.stop();
				}

				if (player.getState() != Player.CLOSED) {
					player.deallocate();
					player.close();
				}
			}

			// soundName keeps the full resource path, which playMusic and playerUpdate compare
			// against.
			soundName = "/sound/" + name + ".mid";
			player = Manager.createPlayer(this.getClass().getResourceAsStream(soundName),
					"audio/midi");

			player.addPlayerListener(this);

			// count 0 is mapped to a single play; other values go straight to setLoopCount.
			if (count == 0) {
				player.setLoopCount(1);
			} else {
				player.setLoopCount(count);
			}

			player.realize();
			player.prefetch();
			player.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//从整张图中切出全部牌图片
	private void loadCardImages() {
		// Slices 55 images of 23×33 from a 13-column sheet: image i comes from column i % 13 and
		// row i / 13, so 0-51 are the four suits, 52 and 53 the jokers and 54 the back drawn for
		// face-down cards.
		cardImages = new Image[55];
		try {
			Image image = Image.createImage("/res/card.png");
			Graphics gg;
			for (int i = 0; i < 55; i++) {
				cardImages[i] = Image.createImage(23, 33);
				gg = cardImages[i].getGraphics();
				gg.drawImage(image, -(i % 13) * 23, -(i / 13) * 33, Graphics.TOP | Graphics.LEFT);
				// Lowering timer per slice is what lets state 11 move on once slicing ends.
				if (timer > 0) {
					timer--;
				}
				repaint();
				serviceRepaints();
			}
		} catch (IOException e) {
		}
	}

	//载入玩家头像，两个电脑玩家随机选取不同的头像
	private void loadAvatars() {
		int[] ids = new int[3];
		avatarImages = new Image[4];
		try {
			avatarImages[3] = Image.createImage("/res/lord.png"); // 地主标记
		} catch (IOException e) {
		}
		for (int i = 1; i < 3; i++) {
			ids[i] = -1;
		}
		// Seat 0 uses logic.avatarIndex; seats 1 and 2 keep drawing ids until one differs from
		// every id already assigned, so all three faces differ.
		ids[0] = logic.avatarIndex;
		for (int i = 1; i < 3; i++) {
			while (ids[i] == -1) {
				int id = logic.nextRandom(System.currentTimeMillis(), 25);
				if (id != ids[0] && id != ids[1] && id != ids[2]) {
					ids[i] = id;
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			// createImage(Image) turns the mutable slice into an immutable copy.
			avatarImages[i] = Image.createImage(createAvatar(ids[i]));
		}
	}

	//从头像总图中切出指定头像
	private static Image createAvatar(int id) {
		// Cuts the 16×16 tile at column id from the avatar sheet; if the sheet fails to load, the
		// new mutable image is returned white.
		Image image = Image.createImage(16, 16);
		try {
			Image all = Image.createImage("/res/iconall.png");
			Graphics gg = image.getGraphics();
			gg.drawImage(all, -id * 16, 0, Graphics.TOP | Graphics.LEFT);
		} catch (IOException e) {
		}
		return image;
	}

	//以下为出牌后转向下一玩家
	private void advancePlay() {
		// Checked before the turn moves, so turnIndex[1] is still the seat that just played and
		// that seat announces its last card.
		if (logic.handSizes[logic.turnIndex[1]] == 1) { //只剩一张牌时报警
			chatVisible = true;
			chatSpeaker = logic.turnIndex[1];
			chatTimer = 10;
			chatText = chatLines[2][logic.nextRandom(0L, 4)];
		}
		logic.selectedCards = new byte[0];
		logic.turnIndex[1]++;
		logic.turnIndex[1] %= 3;

		// Seat 0 gets the 30-step countdown; seats 1 and 2 get timer 30 and the 8-frame computer
		// delay.
		switch (logic.turnIndex[1]) {
		case 0:

			frame = 0;
			timer = 0;
			counter = 30;
			state = 53;
			break;

		case 1:
		case 2:
			timer = 30;

			frame = 8;
			state = 55;
			break;

		default:
			break;

		}

	}

	//以下为从叫分转向下一状态
	private void advanceBid() {
		// When bidding ends, a finished flag sends the game back to dealing; otherwise the seat in
		// turnIndex[0] speaks a row 0 line and advancePlay hands the turn on.
		if (logic.isBiddingOver()) {
			if (logic.finished) { //都不叫时重新发牌
				timer = 156;
				counter = 0;
				state = 52;
			} else {
				chatVisible = true;
				chatSpeaker = logic.turnIndex[0];
				chatTimer = 10;
				chatText = chatLines[0][logic.nextRandom(0L, 4)];
				advancePlay();
			}
		} else {
			// Bidding goes on with the next seat: seat 0 gets the countdown and a fresh option
			// choice, the others the computer delay.
			logic.turnIndex[1]++;
			logic.turnIndex[1] %= 3;

			switch (logic.turnIndex[1]) {
			case 0:

				frame = 0;
				timer = 0;
				counter = 30;
				selected = 0;
				state = 57;
				break;

			case 1:
			case 2:
				timer = 30;
				frame = 8;
				state = 58;
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 牌图片
	 */
	private Image[] cardImages;

	/**
	 * 用户头像
	 */
	private Image[] avatarImages;

	/**
	 * 牌桌元素
	 */
	private Image[] tableImages;

	/**
	 * 牌桌按钮
	 */
	private Image[] buttonImages;

	/**
	 * 数字图片
	 */
	private Image[] digitImages;

	/**
	 * 牌桌文字
	 */
	private Image[] textImages;

	/**
	 * 牌背
	 */
	private Image cardBackImage;

	// 播放出牌音效标志
	private boolean playSoundPending = false;

	// 胜利音效状态标志
	private boolean winSoundPending = false;

} // GameCanvas结束
