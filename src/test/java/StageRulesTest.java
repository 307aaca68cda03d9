/*
 * Calls the game's own methods by name on stage 1 data and checks what they do to the enemy object
 * array, which holds four ints per slot. The game is taken to the main menu once. Before each
 * test, stage 1 is reloaded and reset and the player is put at (150,180). Each test then places
 * objects, calls handleHits or runs updateGame ticks, and reads the packed fields back out of the
 * array.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, driven through the game's own methods on stage 1's data while the
 * game itself waits on the main menu.
 */
public class StageRulesTest {
    private static GameCanvas game;
    private static int[] enemies;
    /**
     * Masks that say which hitter handleHits tests: the ship mask strikes bullets, and the shot
     * mask strikes enemies.
     */
    private static final Integer SHIP = Integer.valueOf(0x1000000);
    private static final Integer SHOT = Integer.valueOf(0x2000000);
    private static final Integer BOMB = Integer.valueOf(0xB000000);

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.toMainMenu();
        enemies = (int[]) GameDriver.get("enemyObjs");
    }

    @Before
    public void freshStage() throws Exception {
        GameDriver.set("stage", Integer.valueOf(1));
        GameDriver.set("upgradeLevel", Integer.valueOf(0));
        game.loadStageData();
        GameDriver.call("resetStage");
        GameDriver.set("diveOffset", Integer.valueOf(0));
        // The chaser test relies on this position lying to the right of and below the chaser's
        // start.
        GameDriver.set("playerX", Integer.valueOf(150));
        GameDriver.set("playerY", Integer.valueOf(180));
    }

    private static int place(int type, int x, int y) throws Exception {
        // The + binds before <<, so x=100 packs as (100+24)*4 = 496 and y=50 packs as 200; returns
        // the index of the new slot.
        return GameDriver.call("allocObject", Integer.valueOf(x + 24 << 2), Integer.valueOf(y << 2), Integer.valueOf(type), Integer.valueOf(1), enemies);
    }

    /**
     * Returns the slot struck by a size-by-size box at (x,y), or -1 if nothing is struck.
     */
    private static int hits(int x, int y, Integer mask, int size, int bomb) throws Exception {
        return GameDriver.call("handleHits", Integer.valueOf(x), Integer.valueOf(y), mask, Integer.valueOf(size), Integer.valueOf(size), Integer.valueOf(bomb));
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            game.updateGame();
        }
    }

    private static int type(int slot) {
        return enemies[slot] & 63;
    }

    private static int hp(int slot) {
        // Hit points are bits 17-23 of word 2.
        return (enemies[slot + 2] >> 17) & 127;
    }

    private static int y(int slot) {
        // Takes the signed high half of word 3, subtracts 180, then divides by 4.
        return ((short) (enemies[slot + 3] >> 16) - 180) >> 2;
    }

    private static void setSprite(int slot, int sprite) {
        // Rewrites only bits 12-18 of word 0, the sprite field.
        enemies[slot] = (enemies[slot] & ~0x7f000) | (sprite << 12);
    }

    @Test
    public void collisionsMasksDamageAndExplosions() throws Exception {
        int bullet = place(33, 100, 50);
        // Shots pass through a bullet, the ship strikes it, and anything struck turns into type
        // 31.
        assertEquals(-1, hits(100, 50, SHOT, 8, 0));
        assertEquals(bullet, hits(100, 50, SHIP, 8, 0));
        assertEquals(31, type(bullet));

        int carrier = place(2, 40, 100);
        assertEquals(carrier, hits(40, 100, SHOT, 8, 0));
        assertEquals(2, type(carrier));
        assertEquals(2, hp(carrier));
        // One shot leaves the carrier alive at 2 hit points with bit 30 of word 2 set; the third
        // shot destroys it and leaves one type-36 object behind.
        assertTrue((enemies[carrier + 2] & 0x40000000) != 0);
        hits(40, 100, SHOT, 8, 0);
        assertEquals(carrier, hits(40, 100, SHOT, 8, 0));
        assertEquals(31, type(carrier));
        assertEquals(1, GameDriver.count("enemyObjs", 36));
        GameDriver.set("score", Integer.valueOf(0));
        // Twelve ticks clear the wreck's slot and raise the score from 0 to 400.
        ticks(12);
        assertEquals(0, enemies[carrier]);
        assertEquals(300 + 100, GameDriver.getInt("score"));

        int a = place(1, 20, 150);
        int b = place(1, 60, 150);
        // A box over both fighters destroys just one of them without the bomb flag, and all three
        // with it.
        hits(0, 140, SHOT, 100, 0);
        assertEquals(1, (type(a) == 31 ? 1 : 0) + (type(b) == 31 ? 1 : 0));
        int c = place(1, 40, 150);
        hits(0, 140, BOMB, 100, 1);
        assertEquals(31, type(a));
        assertEquals(31, type(b));
        assertEquals(31, type(c));

        int shielded = place(1, 120, 150);
        setSprite(shielded, 84);
        assertEquals(-1, hits(120, 150, SHOT, 8, 0));
        assertEquals(1, type(shielded));

        // Far off the left edge, the shot mask returns 256 while mask 0x7000000 returns -1.
        assertEquals(256, hits(-100, 50, SHOT, 8, 0));
        assertEquals(-1, hits(-100, 50, Integer.valueOf(0x7000000), 8, 0));
    }

    private static void collect(int type, int sprite) throws Exception {
        int slot = place(type, 80, 100);
        setSprite(slot, sprite);
        // The ship empties a pickup's slot outright instead of leaving a type-31 object.
        assertEquals(-1, hits(80, 100, SHIP, 8, 0));
        assertEquals(0, enemies[slot]);
    }

    @Test
    public void pickupsRaiseOrSwitchBothWeapons() throws Exception {
        int[] mode = (int[]) GameDriver.get("weaponMode");
        int[] level = (int[]) GameDriver.get("weaponLevel");
        // Four level pickups starting from level 0 end at 3; sprite 30 then sets mode 1 and keeps
        // the level, and sprite 33 raises level 1 to 2.
        collect(36, 26);
        assertEquals(1, level[0]);
        collect(36, 29);
        collect(36, 27);
        collect(36, 28);
        assertEquals(3, level[0]);
        collect(36, 30);
        assertEquals(1, mode[0]);
        assertEquals(3, level[0]);
        level[0] = 1;
        collect(36, 33);
        assertEquals(2, level[0]);

        // For the second weapon, sprite 34 sets mode 1 and raises the level, and sprite 35 sets
        // mode 2 and keeps the level.
        collect(38, 34);
        assertEquals(1, mode[1]);
        assertEquals(1, level[1]);
        collect(38, 34);
        assertEquals(2, level[1]);
        collect(38, 35);
        assertEquals(2, mode[1]);
        assertEquals(2, level[1]);

        int bombs = GameDriver.getInt("bombs");
        int item = place(40, 80, 100);
        // Type 40 ignores the ship; a shot turns it into type 31 and adds one bomb.
        assertEquals(-1, hits(80, 100, SHIP, 8, 0));
        assertEquals(item, hits(80, 100, SHOT, 8, 0));
        assertEquals(bombs + 1, GameDriver.getInt("bombs"));
        assertEquals(31, type(item));

        GameDriver.set("score", Integer.valueOf(0));
        collect(44, 7);
        assertEquals(1000, GameDriver.getInt("score"));
    }

    @Test
    public void scriptsMoveFireJumpGlideChaseSpawnAndBranch() throws Exception {
        int fighter = place(1, 20, -60);
        ticks(1);
        // The fighter descends 3 per tick from y -60 and fires once within nine ticks.
        assertEquals(-57, y(fighter));
        ticks(8);
        assertEquals(1, GameDriver.count("enemyObjs", 33));
        int[] objs = enemies;
        for (int slot = 0; slot < 240; slot += 4) {
            if (type(slot) == 33) {
                // Word 1 holds two 6-bit speeds biased by 32: stored values of 60 and 32 read as
                // 60 - 32 = 28 and 32 - 32 = 0.
                assertEquals(28, ((objs[slot + 1] >> 26) & 63) - 32);
                assertEquals(0, ((objs[slot + 1] >> 10) & 63) - 32);
            }
        }
        ticks(59);
        assertEquals(1, type(fighter));
        // After 68 ticks in all (1 + 8 + 59), the fighter is at y 144, and one more tick removes
        // it.
        assertEquals(144, y(fighter));
        ticks(1);
        assertEquals(0, enemies[fighter]);

        int glider = place(2, 100, 0);
        ticks(5);
        assertEquals(5, y(glider));
        assertTrue(((enemies[glider] >> 19) & 31) > 0);

        int zigzag = place(4, 60, 0);
        ticks(13);
        assertEquals(1, (enemies[zigzag] >> 24) & 255);

        int pickup = place(36, 130, 0);
        ticks(1);
        // The pickup's sprite steps from 26 to 30 over eleven ticks.
        assertEquals(26, (enemies[pickup] >> 12) & 0x7f);
        ticks(11);
        assertEquals(30, (enemies[pickup] >> 12) & 0x7f);

        // Clears the earlier objects before the chaser is placed.
        freshStage();
        int chaser = place(5, 20, 20);
        ticks(11);
        // Both speeds turn positive, heading from (20,20) toward the player at (150,180).
        assertTrue(((enemies[chaser + 1] >> 10) & 63) - 32 > 0);
        assertTrue(((enemies[chaser + 1] >> 26) & 63) - 32 > 0);

        place(6, 60, 0);
        ticks(26);
        assertEquals(1, GameDriver.count("enemyObjs", 7));

        int boss = place(21, 58, -40);
        int calm = place(21, 58, -40);
        // Only the copy cut to 30 hit points branches: its bits 6-11 go from 21 to 25 and its hit
        // points to 40.
        enemies[boss + 2] = (enemies[boss + 2] & ~(0x7f << 17)) | (30 << 17);
        ticks(30);
        assertEquals(25, (enemies[boss] >> 6) & 63);
        assertEquals(40, hp(boss));
        assertEquals(10, (enemies[boss + 2] >> 12) & 31);
        assertEquals(21, (enemies[calm] >> 6) & 63);
    }

    @Test
    public void fireWithEverySlotTakenLeavesTheLastSlotAlone() throws Exception {
        for (int slot = 4; slot <= 232; slot += 4) {
            GameDriver.call("allocObject", Integer.valueOf(20 + 24 << 2), Integer.valueOf(-60 << 2), Integer.valueOf(1), Integer.valueOf(0), enemies);
        }
        // The two copies change alike, so if the last slot still equals slot 4 after ten ticks, no
        // bullet was written over it while every slot was full.
        System.arraycopy(enemies, 4, enemies, 236, 4);
        ticks(10);
        for (int word = 0; word < 4; word++) {
            assertEquals(enemies[4 + word], enemies[236 + word]);
        }
    }

    @Test
    public void spawnListStepsAndItsLevelGate() throws Exception {
        // The first spawn-list step comes on tick 51 and adds two fighters; with upgradeLevel 1,
        // the same 510 ticks give one fighter more than with level 0.
        ticks(50);
        assertEquals(0, GameDriver.count("enemyObjs", 1));
        ticks(1);
        assertEquals(2, GameDriver.count("enemyObjs", 1));
        ticks(510 - 51);
        int gated = GameDriver.count("enemyObjs", 1);

        freshStage();
        GameDriver.set("upgradeLevel", Integer.valueOf(1));
        ticks(510);
        assertEquals(gated + 1, GameDriver.count("enemyObjs", 1));
    }

    @Test
    public void homingHeadsForTheNearestEnemy() throws Exception {
        // Angles run in 32 steps: toward +y is 16, toward -y is 0, toward +x is 8, toward -x is
        // 24, and (10,10) seen from (0,0) is 12.
        assertEquals(16, GameDriver.call("angleBetween", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(10)));
        assertEquals(0, GameDriver.call("angleBetween", Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(0), Integer.valueOf(0)));
        assertEquals(8, GameDriver.call("angleBetween", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(0)));
        assertEquals(24, GameDriver.call("angleBetween", Integer.valueOf(10), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0)));
        assertEquals(12, GameDriver.call("angleBetween", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(10), Integer.valueOf(10)));

        Integer x = Integer.valueOf(80 + 24 << 2);
        Integer y = Integer.valueOf(150 << 2);
        assertEquals(-1, GameDriver.call("findNearestEnemy", x, y, Integer.valueOf(0)));
        int far = place(1, 20, 100);
        int heading = GameDriver.call("findNearestEnemy", x, y, Integer.valueOf(0));
        // The only enemy lies up and to the left, which gives a heading between 24 and 32.
        assertTrue(heading > 24 && heading < 32);
        int above = place(1, 80, 20);
        // An enemy straight up but 130 away loses to one about 78 away; an enemy 30 straight up
        // gives heading 0.
        assertEquals(heading, GameDriver.call("findNearestEnemy", x, y, Integer.valueOf(0)));
        enemies[above] = 0;
        place(1, 80, 120);
        assertEquals(0, GameDriver.call("findNearestEnemy", x, y, Integer.valueOf(0)));
        enemies[far] = 0;
    }

    @Test
    public void enemiesOffScreenAreRemoved() throws Exception {
        // One tick removes the fighters at y 210, x -20 and y -80, while the ones at x -5 and y
        // -70 stay.
        int below = place(1, 60, 210);
        int left = place(1, -20, 100);
        int edge = place(1, -5, 100);
        int high = place(1, 100, -80);
        int top = place(1, 140, -70);
        ticks(1);
        assertEquals(0, enemies[below]);
        assertEquals(0, enemies[left]);
        assertEquals(0, enemies[high]);
        assertEquals(1, type(edge));
        assertEquals(1, type(top));
    }
}
