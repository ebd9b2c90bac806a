/*
 * Runs an interactive rail puzzle in which trains, each a chain of cars on grid cells, are dragged
 * one cell at a time by their head or tail end. setLevel parses a level into a Board and Train
 * list, rebuildOccupancy maps every cell to the index of the train holding it, and rebuildBoard
 * pre-renders the static rails into one bitmap sized from the view. Touch input goes through
 * dragTo into a queue of single-cell steps, processMoveQueue validates each step, and startMove
 * begins a timed animation. onDraw advances that animation and, when it ends, commits the step,
 * records it for undo, checks for a solve and chains the next queued, backtracking or undo step.
 * The moving flag allows only one animation at a time.
 */
package com.ixneren.trainpark;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.ixneren.common.android.AnalyticsConfig;
import com.ixneren.common.android.AnimatedBitmap;
import com.ixneren.common.android.BitmapUtils;
import com.ixneren.common.android.CommonSetup;
import com.ixneren.common.android.EventLogger;
import com.ixneren.common.android.EventLoggerHolder;
import com.ixneren.common.android.FlurrySession;
import com.ixneren.common.android.SpriteRenderer;
import com.ixneren.common.android.TrackerWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Random;

/**
 * Two direction numberings are used: the arrays below use the local one (0 north, 1 south, 2 west,
 * 3 east), while Directions and dragTo use 0 east, 1 west, 2 north, 3 south. START_DIRECTION
 * converts the second numbering to the first (east 0 becomes 3), and ENTRY_DIRECTION gives the
 * local side a cell is entered from; for example, moving south (3) enters from north (0).
 */
public class GameView extends View {
	// local cell directions: 0 north, 1 south, 2 west, 3 east

	/** number of 90 degrees clockwise turns that bring a direction to south */
	private static final int[] ROTATION_STEPS = {
		2, 0, 3, 1
	};

	/** next direction when rotating 90 degrees clockwise */
	private static final int[] NEXT_DIRECTION = {
		3, 2, 0, 1
	};

	/** opposite direction */
	private static final int[] OPPOSITE_DIRECTION = {
		1, 0, 3, 2
	};
	
	/** when moving in a direction, which side of the cell would you have entered from? */
	private static final int[] ENTRY_DIRECTION = {
		2, 3, 1, 0
	};

	/** when starting, which direction will the train go? */
	private static final int[] START_DIRECTION = {
		3, 2, 0, 1
	};	

	
	private Board board;
	/**
	 * Indexed [column][row], with rows 0 to exitRow so the station row is included; each entry is
	 * an index into trains, or -1 for a free cell.
	 */
	private int[][] occupancy;
	/**
	 * Index 0 is the train whose arrival at the exit solves the level; move history stores indexes
	 * into this list, so its order must stay fixed.
	 */
	private ArrayList<Train> trains;

	/**
	 * Top-left of the board in view pixels; touch coordinates are converted to board space by
	 * subtracting it, and drawing adds it back.
	 */
	private int boardX, boardY;
	private int stationOffsetX, stationOffsetY;
	private int cellSize;
	// scale of the car bitmaps, relative to a 305 pixel cell
	private float bitmapScale;
	private float textSize;
	private float textPadding;
	private float textBaseline;
	private float levelLabelX;
	private float distanceX;
	private int distance;
	private String distanceText;
	/**
	 * Outputs of setPieceTransform: an offset inside one cell and a rotation in degrees, read
	 * right after each call.
	 */
	private float pieceOffsetX, pieceOffsetY, pieceRotation;
	
	private SpriteRenderer effects = new SpriteRenderer();
	
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix pieceMatrix = new Matrix();
	private String levelLabel = "";
	private DecimalFormat distanceFormat = new DecimalFormat("#,##0");
	private Rect textBounds = new Rect();
	
	private Bitmap boardBitmap;
	/**
	 * Car bitmaps scaled by bitmapScale, created on first use in drawTrain and emptied in
	 * rebuildBoard because their size depends on cellSize.
	 */
	private EnumMap<CarType, Bitmap> pieceBitmaps = new EnumMap<CarType, Bitmap>(CarType.class);
	
	/**
	 * Scratch buffers for drawTrain: the point arrays hold carCount + 2 path cells and the piece
	 * arrays hold one entry per drawing point, so both counts must stay at or below 60.
	 */
	private int[] pointRows = new int[60];
	private int[] pointColumns = new int[60];
	private float[] pieceXs = new float[60];
	private float[] pieceYs = new float[60];
	private float[] pieceAngles = new float[60];

	/**
	 * Board-space point that the next drag step is measured from; it moves to the current finger
	 * position after each queued step.
	 */
	private float touchDownX, touchDownY;
	/**
	 * Center of the grabbed end's cell, used for the highlight circle and for placing the crash
	 * effect.
	 */
	private float dragAnchorX, dragAnchorY;
	private Train selectedTrain;
	private boolean grabbedFront;
	private boolean touching;

	/**
	 * The animation in progress: which train, whether its head end is moving, and whether
	 * finishing it adds a history record.
	 */
	private Train movingTrain;
	private boolean movingForward = false;
	private boolean recordMove = false;
	/**
	 * Set when a step enters a cell that is already held; the finished animation is then reversed
	 * along pendingDirection.
	 */
	private boolean backtracking = false;
	private int pendingDirection;

	private long moveStartTime;
	private int moveDirection;

	private Bitmap stationBitmap;
	private Bitmap crashBitmap;
	private PuzzleLevel levelData;
	private Bitmap steamBitmap;
	/**
	 * Steps still to drive south into the station after the level is solved.
	 */
	private int tripRemaining;
    boolean solved = false;
    boolean moving = false;

    /**
     * While set, each finished animation starts the next undoMove until history is empty; it also
     * shortens a step to 40 ms and suppresses steam.
     */
    boolean reversed = false;
    LevelInfo currentLevel;
    ArrayList<LevelState> moveHistory = new ArrayList<LevelState>();
	private GameSettings prefs;

	SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	int crashSoundId;
	int solvedSoundId;

	/**
	 * FIFO of steps in Directions numbering, filled by dragTo and consumed one per finished
	 * animation by processMoveQueue.
	 */
	private int[] pendingMoves = new int[1000];
	private int pendingMoveCount=0;


	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setColor(Color.YELLOW);
		highlightPaint.setAlpha(40);
		
		linePaint.setColor(Color.BLACK);				
		textPaint.setColor(Color.BLACK);
		
		textPaint.setTypeface(Application.getInstance().typeface);

		// prefs must be loaded before setLevel, which reads and writes it.
		prefs = GameSettings.getInstance(getContext());

		setLevel(prefs.currentLevel);

		crashSoundId = soundPool.load(context, R.raw.crash, 1);
		solvedSoundId = soundPool.load(context, R.raw.solved, 1);
	}
	
	
	public void setLevel(String levelName) {
		currentLevel = LevelInfo.findLevel(levelName);
		// An unknown saved name falls back to the first level in the list chosen by adsRemoved.
		if (currentLevel == null) {
		    currentLevel = LevelInfo.getLevels(prefs.adsRemoved).get(0);
        }

        if (!currentLevel.name.equals(prefs.currentLevel)) {
            prefs.currentLevel = currentLevel.name;
            prefs.save();
        }

		// The layout string is ';'-separated: the first part is the board, and each later part is
		// one train.
		String[] parts = currentLevel.layout.split("\\;");
		PuzzleLevel level = new PuzzleLevel(Board.fromString(parts[0]), new ArrayList<Train>());
		for (int i = 1; i < parts.length; ++i) {
			level.states.add(Train.parse(parts[i]));	
		}

		levelData = level;
		board = levelData.board;
		trains = levelData.copyStates();		
		// One extra row beyond exitRow holds the station cell.
		occupancy = new int[board.width][board.exitRow+1];
		rebuildOccupancy();
		// Returns early when the view has no width yet; onSizeChanged builds the board later.
		rebuildBoard();
		
		moving = false;
		touching = false;
		solved = false;

		moveHistory.clear();
		setDistance(0);
		reversed = false;

		levelLabel = getResources().getString(R.string.level_number, currentLevel.name);

		invalidate();

		// The first-play tip has priority; the multi-train tip is shown once, on the first level
		// loaded after that with more than one train.
		if (prefs.showFirstTip) {
			prefs.showFirstTip = false;
			prefs.save();

			TipActivity.showTip(getContext(), R.string.tip_first);
		} else if (prefs.showMultiTrainsTip && trains.size() > 1) {
			prefs.showMultiTrainsTip = false;
		    prefs.save();
			TipActivity.showTip(getContext(), R.string.tip_multi_trains);
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		long now = System.currentTimeMillis();
		
		// draw board
		canvas.drawBitmap(boardBitmap, boardX,boardY, null);
		canvas.drawText(levelLabel, levelLabelX, textBaseline, textPaint);
		canvas.drawText(distanceText, distanceX, textBaseline, textPaint);
		
		// The highlight only shows while a finger is down on a selected train and no step is
		// animating.
		if (touching && selectedTrain != null && !moving) {
			float r = cellSize * 0.8f;
			canvas.drawCircle(boardX + dragAnchorX, boardY + dragAnchorY, r, highlightPaint);
		}
		
		// draw trains
		for (Train train : trains) {
			if (!moving || train != movingTrain) {
				drawTrain(canvas, train, 0);				
			} else {
				// A step normally takes 250 ms; replayed undo steps take 40 ms.
				int duration = 250;
				if (reversed) {
					duration = 40;
				}

				// Example: 125 ms into a normal step gives fraction 0.5; at or past 250 ms the
				// step is finished.
				float fraction = (float)(now - moveStartTime) / duration;
				if (fraction >= 1) {
					// Cleared first so that the startMove calls further down can begin the next
					// animation.
					moving = false;
					// big piece done
					if (recordMove && !solved) {
						LevelState moveRecord = new LevelState();
						// Finds the train's index by identity, since history stores indexes and
						// not references.
						for (int i = 0; i < trains.size(); ++i) {
							if (trains.get(i) == movingTrain) {
								moveRecord.trainIndex = i;
								break;
							}
						}
						moveRecord.atHead = movingForward;
						moveRecord.direction = moveDirection;
						// Both undo directions are read from directions before the push below
						// changes the train: undoing a head step drives the tail along the last
						// body step, and undoing a tail step drives the head against the first
						// body step.
						if (movingForward) {
							moveRecord.undoDirection = movingTrain.directions[movingTrain.directions.length-1]; 
						} else {
							moveRecord.undoDirection = Directions.opposite[movingTrain.directions[0]];
						}
						moveHistory.add(moveRecord);
					}
					
					boolean justSolved = false;
					// Only trains.get(0) can solve: its head for a head step, its tail end for a
					// tail step.
					if (movingForward) {
						train.pushHead(moveDirection);
						
						if (board.isExit(train.column, train.row)
								&& train == trains.get(0)) {
							justSolved = true;
						}
					} else {
						train.pushTail(moveDirection);
						if (board.isExit(train.endColumn, train.endRow)
								&& train == trains.get(0)) {
							justSolved = true;
						}
					}
					
					// Distance is the number of recorded steps; it is set before the solve check,
					// so solvedDistance includes the final step.
					if (!solved) {
						setDistance(moveHistory.size());
					}

					if (justSolved) {
						if (prefs.soundOn) {
							soundPool.play(solvedSoundId, 1, 1, 2, 0, 1.0f);
						}

						solved = true;
						// Example: with carCount 4, the pre-decrement below starts south steps at
						// 3, 2, 1 and 0 and stops at -1, which makes four steps into the station.
						tripRemaining = train.carCount;

						String solvedLevelName = currentLevel.name;
						int solvedDistance = distance;

						EventLogger eventLogger = EventLoggerHolder.instance;
						String[] params = { solvedLevelName };
						CommonSetup.ensureInitialized();
						if (AnalyticsConfig.isEnabled()) {
							FlurrySession.ensureStarted();
							FlurryAgent.logEvent("level_solved", EventLogger.toParams(params));
							if (eventLogger.trackerEnabled) {
								TrackerWrapper.sendEvent(eventLogger.tracker.tracker, "level_solved", params[0], null, null);
							}
							if (eventLogger.customLoggerEnabled) {
								eventLogger.customLogger.logEvent("level_solved", EventLogger.toParams(params));
							}
						}

						// keep the shortest distance per level
						Integer bestDistance = prefs.bestDistances.get(solvedLevelName);
						if (bestDistance == null || bestDistance.intValue() > solvedDistance) {
							prefs.bestDistances.put(solvedLevelName, solvedDistance);
						}
						prefs.save();

						// Clearing history keeps the distance fixed and makes undo do nothing
						// after a solve.
						moveHistory.clear();

						TrainParkActivity activity = (TrainParkActivity) getContext();
						Intent intent = new Intent(activity, EndOfLevelActivity.class);
						intent.putExtra("l", currentLevel.name);
						intent.putExtra("d", distance);
						intent.putExtra("hp1", activity.settings.adsRemoved);
						activity.startActivityForResult(intent, TrainParkActivity.RC_END_OF_LEVEL);
						activity.overridePendingTransition(R.anim.drop, 0);
					}

					// Must follow the push so that collision checks for the next step see the new
					// cells.
					rebuildOccupancy();
					
					// draw that big piece as if it were stopped.
					drawTrain(canvas, train, 0);

					// The crash step was recorded above, so its record is removed here; the
					// reverse step itself is not recorded.
					if (backtracking) {
						backtracking = false;
						moveHistory.remove(moveHistory.size()-1);
						// if we were backtracking, undo the last move.
						startMove(movingTrain, pendingDirection, !movingForward, false);
					} else if (!solved && pendingMoveCount > 0) {
						processMoveQueue();
					} else if (reversed) {
						if (moveHistory.size() > 0) {
							undoMove();
						} else {
							reversed = false;
							movingTrain = null;
						}
					} else {
						movingTrain = null;
					}					
					
					// The station steps reuse movingForward, so a train solved by its tail end
					// keeps driving by its tail.
					if (solved) {
						// drive on south into the station
						if (--tripRemaining >= 0) {
							startMove(train, 3, movingForward, false);
						}
					}

				} else {
					// piece is moving
					
					if (!movingForward) {
						// Negative fractions slide the drawing toward the tail, for tail-end
						// steps.
						fraction = -fraction;
					}
					drawTrain(canvas, train, fraction);				
				}

				// Keeps redrawing while any train animates.
				invalidate();
			}
		}

		// Drawn after the trains, so cars entering the station pass beneath its roof.
		canvas.drawBitmap(stationBitmap, boardX+stationOffsetX, boardY+stationOffsetY, null);

		// Sprites need frames until they expire, so drawing continues while any remain.
		if (!effects.sprites.isEmpty()) {
			effects.draw(canvas, now);			
			invalidate();
		}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Example: a 1080 x 1920 view gives textSize 75.6 and padding about 22.7.
		textSize = Math.min(h, w) * 0.07f;
		textPaint.setTextSize(textSize);
		textPadding = textSize * 0.3f;
		// ascent() is negative, so the top of the text sits one padding below the top edge.
		textBaseline = textPadding - textPaint.ascent();
		levelLabelX = textPadding;

		// Recomputes the right-aligned distance x, which depends on the new width and text size.
		setDistance(distance);
		
		rebuildBoard();
	}
	
	private void rebuildBoard() {
		int w = getWidth();
		
		if (w <= 0) {
			return;
		}
		
		int h = getHeight();
		
		// Cached car bitmaps and effect sprites are sized or placed for the old cellSize, so both
		// are dropped.
		pieceBitmaps.clear();
		effects.sprites.clear();
		
		int columnCount = board.width;
		int rowCount = board.exitRow+1;
		
		// Cells are square and fit 95% of the width and the full height, including the station
		// row; for example, a 1080 x 1920 view with 6 columns and 8 rows gives min(171, 240) =
		// 171.
		int cellWidth = (int)(w*0.95f / columnCount);
		int cellHeight = (int)(h*1.0f / rowCount);
		cellSize = Math.min(cellWidth, cellHeight);
		
		bitmapScale = cellSize / 305f;
		
		int boardWidth = cellSize * board.width;
		int boardHeight = cellSize * rowCount;
		// The board is centered horizontally and aligned to the bottom edge, then shifted one
		// pixel down.
		boardX = (w - boardWidth) / 2;
		boardY = h - boardHeight;
		boardY++;
		
		linePaint.setStrokeWidth(cellSize*0.05f);
		
		// main board
		if (boardBitmap != null) {
			boardBitmap.recycle();
		}
		// The size is kept at least 1 because createBitmap rejects a zero width or height.
		boardBitmap = Bitmap.createBitmap(Math.max(1, cellSize*board.width), Math.max(1, cellSize*board.exitRow+cellSize), Bitmap.Config.ARGB_8888);
		Canvas boardCanvas = new Canvas(boardBitmap);
		
		Bitmap railNsew = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_bottom_nsew, cellSize);
		Bitmap railNs = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_bottom_ns, cellSize);
		Bitmap railEw = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_bottom_ew, cellSize);
		Bitmap railSe = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_bottom_se, cellSize);
		Bitmap railSw = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_bottom_sw, cellSize);
		Bitmap railNe = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_bottom_ne, cellSize);
		Bitmap railNw = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_bottom_nw, cellSize);
		
		Bitmap railTopNs = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_top_ns, cellSize);
		Bitmap railTopEw = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_top_ew, cellSize);
		Bitmap railTopSe = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_top_se, cellSize);
		Bitmap railTopSw = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_top_sw, cellSize);
		Bitmap railTopNe = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_top_ne, cellSize);
		Bitmap railTopNw = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_top_nw, cellSize);

		Bitmap railBlockTop = null;
		Bitmap railBlockBottom = null;
		Bitmap railBlockRight = null;
		Bitmap railBlockLeft = null;
		
		Bitmap[] decorations = new Bitmap[] {
				BitmapUtils.scaleToWidth(getResources(), R.drawable.rocks1, cellSize),
				BitmapUtils.scaleToWidth(getResources(), R.drawable.rocks2, cellSize),
				BitmapUtils.scaleToWidth(getResources(), R.drawable.bush1, cellSize),
				BitmapUtils.scaleToWidth(getResources(), R.drawable.tree1, cellSize) };
		// Seeded with the level name, so decorations land on the same cells after every rebuild of
		// that level.
		Random random = new Random(currentLevel.name.hashCode());

		// cell bits: 1 north-south rail, 2 east-west rail, 4 SE curve, 8 NE curve, 16 NW curve, 32 SW curve
		for (int r = 0; r < board.exitRow; ++r) {
			for (int c = 0; c < board.width; ++c) {
				int x = cellSize * c;
				int y = cellSize * r;
				
				int cells = board.cells[r][c];				
				
				// Mask 3 means both straight rails, which gets its own crossing bitmap instead of
				// the two single ones.
				if (Board.containsMask(cells, 3)) {
					boardCanvas.drawBitmap(railNsew, x,y, null);
				} else if (Board.containsMask(cells, 1)) {
					boardCanvas.drawBitmap(railNs, x, y, null);
				} else if (Board.containsMask(cells, 2)) {
					boardCanvas.drawBitmap(railEw, x,y, null);
				}
				
				if (Board.containsMask(cells, 8)) {
					boardCanvas.drawBitmap(railNe, x,y,null);
				}
				if (Board.containsMask(cells, 16)) {
					boardCanvas.drawBitmap(railNw, x, y, null);
				}
				if (Board.containsMask(cells, 4)) {
					boardCanvas.drawBitmap(railSe, x, y, null);
				}
				if (Board.containsMask(cells, 32)) {
					boardCanvas.drawBitmap(railSw, x, y, null);
				}

				// The second pass draws the top layers after all bottom layers of the cell, so
				// overlapping rails stack correctly.
				if (Board.containsMask(cells, 1)) {
					boardCanvas.drawBitmap(railTopNs, x, y, null);
				}
				if (Board.containsMask(cells, 2)) {
					boardCanvas.drawBitmap(railTopEw, x,y, null);
				}
				if (Board.containsMask(cells, 8)) {
					boardCanvas.drawBitmap(railTopNe, x,y,null);
				}
				if (Board.containsMask(cells, 16)) {
					boardCanvas.drawBitmap(railTopNw, x, y, null);
				}
				if (Board.containsMask(cells, 4)) {
					boardCanvas.drawBitmap(railTopSe, x, y, null);
				}
				if (Board.containsMask(cells, 32)) {
					boardCanvas.drawBitmap(railTopSw, x, y, null);
				}

				// 25 is the north-reaching bits (1, 8, 16) and 37 the south-reaching bits (1, 4,
				// 32); an end block is drawn where this cell reaches north but the cell above has
				// nothing reaching south.
				if (Board.intersects(cells, 25)) {
					if (r == 0 || !board.hasConnection(r-1, c, 37)) {
						if (railBlockTop == null) {				
							railBlockTop = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_block_top, cellSize);
						}
						boardCanvas.drawBitmap(railBlockTop, x, y, null);
					}
				}
				
				if (Board.intersects(cells, 37)) {
					// && binds tighter than ||, so the last board row is blocked except in the
					// exit column, and every other case depends on the cell below.
					if (r == board.exitRow - 1 && c != board.exitColumn || !board.hasConnection(r+1, c, 25)) {
						if (railBlockBottom == null) {				
							railBlockBottom = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_block_bottom, cellSize);
						}
						boardCanvas.drawBitmap(railBlockBottom, x, y, null);
					}
				}
				
				// 14 is the east-reaching bits (2, 4, 8) and 50 the west-reaching bits (2, 16,
				// 32); the same edge test is applied sideways.
				if (Board.intersects(cells, 14)) {
					if (c == board.width - 1 || !board.hasConnection(r, c+1, 50)) {
					if (railBlockRight == null) {				
						railBlockRight = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_block_right, cellSize);
					}
					boardCanvas.drawBitmap(railBlockRight, x, y, null);
					}
				}
				
				if (Board.intersects(cells, 50)) {
					if (c == 0 || !board.hasConnection(r, c-1, 14)) {
					if (railBlockLeft == null) {				
						railBlockLeft = BitmapUtils.scaleToWidth(getResources(), R.drawable.rail_block_left, cellSize);
					}
					boardCanvas.drawBitmap(railBlockLeft, x, y, null);
					}
				}
								
 				// Cells with no rail bits get one of the four decorations with probability 0.6;
 				// nextFloat is below 1, so d stays in 0 to 3.
 				if (!Board.intersects(cells, 63) && random.nextFloat() > 0.4f) {
					int d = (int)(random.nextFloat()*4);
					boardCanvas.drawBitmap(decorations[d], x, y, null);
				}
			}
		}
		
		stationOffsetX = board.exitColumn * cellSize;
		stationOffsetY = board.exitRow * cellSize;
		boardCanvas.drawBitmap(railNs, stationOffsetX, stationOffsetY, null);
		boardCanvas.drawBitmap(railTopNs, stationOffsetX, stationOffsetY, null);
		
		// The rail bitmaps were only needed to paint boardBitmap and are recycled right away.
		railNsew.recycle();
		railNs.recycle();
		railEw.recycle();
		railSe.recycle();
		railSw.recycle();
		railNe.recycle();
		railNw.recycle();
		
		railTopNs.recycle();
		railTopEw.recycle();
		railTopSe.recycle();
		railTopSw.recycle();
		railTopNe.recycle();
		railTopNw.recycle();
		
		if (railBlockTop != null) {
			railBlockTop.recycle();
		}
		if (railBlockBottom != null) {
			railBlockBottom.recycle();
		}
		if (railBlockRight != null) {
			railBlockRight.recycle();
		}
		if (railBlockLeft != null) {
			railBlockLeft.recycle();
		}
		
		for (int i = 0; i < decorations.length; ++i) {
			decorations[i].recycle();
		}
		
		stationBitmap = BitmapUtils.scaleToWidth(getResources(), R.drawable.station_top, cellSize);
		crashBitmap = BitmapUtils.scaleToWidth(getResources(), R.drawable.crash, cellSize);
		steamBitmap = BitmapUtils.scaleToWidth(getResources(), R.drawable.steam_cloud, cellSize);
	}
	
	/**
	 * Lays out evenly spaced drawing points along the train's cell path, then draws coupling lines
	 * and a car bitmap at each point; moveFraction from -1 to 1 slides the whole layout up to one
	 * cell toward the cell ahead of the head or past the tail.
	 */
	private void drawTrain(Canvas canvas, Train train, float moveFraction) {
		int rr = train.row;
		int cc = train.column;
		
		int hd = train.headDirection;
		// Point 0 is the cell ahead of the head, point 1 the head, then one point per directions
		// entry, then the cell past the tail. The tail extension follows the last path point only
		// when directions.length is carCount - 1.
		pointRows[0] = rr + Directions.rowOffsets[hd];
		pointColumns[0] = cc + Directions.columnOffsets[hd];
		pointRows[1] = rr;
		pointColumns[1] = cc;
		
		for (int i = 0; i < train.directions.length; ++i) {
			int d = train.directions[i];
			rr += Directions.rowOffsets[d];
			cc += Directions.columnOffsets[d];
			pointRows[i+2] = rr;
			pointColumns[i+2] = cc;
		}
		
		int td = train.tailDirection;
		pointRows[train.carCount+1] = rr + Directions.rowOffsets[td];
		pointColumns[train.carCount+1] = cc + Directions.columnOffsets[td];		
		
		// number of car segments and of drawing points along the train
		int segmentCount = train.carCount - 2;
		int pointCount = train.cars[1].length * segmentCount;
		
		// one extra drawing point on each end
		int bonusPoints = 1;
		
		int drawingPointCount = pointCount+bonusPoints+bonusPoints;

		float carSizeFraction = 0.15f;		
		// Points span segmentCount + 0.3 cells in pointCount + 1 steps; the example above gives
		// 2.3 / 5 = 0.46 cells per step.
		float drawingStepSize = (segmentCount + carSizeFraction + carSizeFraction)/(pointCount+bonusPoints);

		// A path position's integer part picks the point index and its fraction runs from that
		// cell's head-side edge toward its tail-side edge; at rest the first point is at 1.85, and
		// with moveFraction 1 it reaches 0.85 in the cell ahead of the head.
		float linePosition = 1.85f - moveFraction;
		int lineIndex = (int) (linePosition);
		if (lineIndex < 0) {
			lineIndex = 0;
		}
		float lineFraction = linePosition - lineIndex;
		int tailSide;
		
		for (int i = 0; i < drawingPointCount; ++i) {
			int r1 = pointRows[lineIndex];
			int c1 = pointColumns[lineIndex];
			
			// The side facing the next point toward the tail, in local numbering; the point past
			// the tail has no next point, so its value is replaced below.
			if (lineIndex > train.carCount) {
				tailSide = 0;
			} else if (r1 < pointRows[lineIndex+1]) {
				tailSide = 1;
			} else if (r1 > pointRows[lineIndex+1]) {
				tailSide = 0;
			} else if (c1 > pointColumns[lineIndex+1]) {
				tailSide = 2;
			} else {
				tailSide = 3;				
			}

			int headSide;			
			if (lineIndex == 0) {
				headSide = 0;				
			} else if (r1 < pointRows[lineIndex-1]) {
				headSide = 1;				
			} else if (r1 > pointRows[lineIndex-1]) {
				headSide = 0;				
			} else if (c1 > pointColumns[lineIndex-1]) {
				headSide = 2;				
			} else {
				headSide = 3;				
			}
			// End cells have a neighbor on only one side, so the car goes straight through them.
			if (lineIndex == 0) {
				headSide = OPPOSITE_DIRECTION[tailSide];
			} else if (lineIndex > train.carCount) {
				tailSide = OPPOSITE_DIRECTION[headSide];
			}
			
			// Entry is the tail side, so the transform fraction is measured from that side, hence
			// 1 - lineFraction.
			setPieceTransform(tailSide, headSide, 1-lineFraction);
			
			pieceXs[i] = pieceOffsetX + c1 * cellSize;				
			pieceYs[i] = pieceOffsetY + r1 * cellSize;
			pieceAngles[i] = pieceRotation;
			
			// travel the usual amount:
			lineFraction += drawingStepSize;

			// or increase line index..
			if (lineFraction >= 1) {
				// Steps are below 1 cell, so one carry per point is enough.
				lineIndex++;
				lineFraction-=1;
			}					
		}
		
		// now draw path
		float previousPieceX = pieceXs[0] + boardX;
		float previousPieceY = pieceYs[0] + boardY;
		float currentPieceX, currentPieceY;

		for (int i = 1; i < drawingPointCount; ++i) {
			currentPieceX = pieceXs[i] + boardX;
			currentPieceY = pieceYs[i] + boardY;
			canvas.drawLine(previousPieceX, previousPieceY, currentPieceX, currentPieceY, linePaint);			
			previousPieceX = currentPieceX;
			previousPieceY = currentPieceY;
		}

		// draw pieces
		for (int i = 0; i < drawingPointCount; ++i) {
			CarType pieceType;
			// The first point uses the head car type, the last point the final car type, and all
			// points between use cars[1].
			if (i==0) {
				pieceType = train.cars[0];
			} else if (i == drawingPointCount-1) {
				pieceType = train.cars[train.carCount-1];
			} else {
				pieceType = train.cars[1];
			}
			float x = pieceXs[i];
			float y = pieceYs[i];
			float angle = pieceAngles[i];

			// Created on demand because the cache is emptied whenever the cell size changes.
			Bitmap b = pieceBitmaps.get(pieceType);
			if (b == null) {
				b = BitmapUtils.scaleByFactor(getResources(), CarType.drawables[pieceType.id], bitmapScale);
				pieceBitmaps.put(pieceType, b);
			}
			
			// The anchor, given as a fraction of the bitmap, lands on the path point and is the
			// rotation pivot.
			float transformX = - b.getWidth() * pieceType.anchorX;
			float transformY = - b.getHeight() * pieceType.anchorY;
			
			pieceMatrix.reset();
			pieceMatrix.postTranslate(transformX, transformY);
			pieceMatrix.postRotate(angle);
			pieceMatrix.postTranslate(x+boardX, y+boardY);
			
			canvas.drawBitmap(b, pieceMatrix, null);
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	touching = true;
        	float x = e.getX() - boardX;
			float y = e.getY() - boardY;
			
			// A new touch drops any steps left from the previous drag.
			pendingMoveCount=0;
        	
			// which train end are we closest to?
			touchDownX = x;
			touchDownY = y;
			
			boolean grabbedFront = false;
			float minDistSq = Float.MAX_VALUE;
			Train minTrain = null;
	
			// Heads are tested before tails with a strict comparison, so on a tie the earlier
			// candidate wins.
			for (Train s : trains) {
				// distance to head
				{
					float tx = (s.column+0.5f)*cellSize;
					float ty = (s.row+0.5f)*cellSize;
					float dx = x - tx;
					float dy = y - ty;
					float d = dx*dx + dy*dy;
					if (d < minDistSq) {
						minDistSq = d;
						minTrain = s;
						grabbedFront = true;
						dragAnchorX = tx;
						dragAnchorY = ty;
					}
				}
				// distance to tail
				{
					float tx = (s.endColumn+0.5f)*cellSize;
					float ty = (s.endRow+0.5f)*cellSize;
					float dx = x - tx;
					float dy = y - ty;
					float d = dx*dx + dy*dy;
					if (d < minDistSq) {
						minDistSq = d;
						minTrain = s;
						grabbedFront = false;
						dragAnchorX = tx;
						dragAnchorY = ty;
					}
				}
			}
			
			// A train is selected only within a squared distance of 3 cells, about 1.73 cells;
			// otherwise any selection is cleared.
			if (minDistSq < cellSize*cellSize*3) {
				selectedTrain = minTrain;
				this.grabbedFront = grabbedFront;				
				invalidate();
			} else if (selectedTrain != null) {
				selectedTrain = null;
				invalidate();
			}
			
            return true;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				// Historical points are replayed so that a fast swipe crossing several cells in
				// one event still queues each step.
				for (int i = 0; i < e.getHistorySize(); ++i) {
					float tx = e.getHistoricalX(i) - boardX;
					float ty = e.getHistoricalY(i) - boardY;
					dragTo(tx, ty);
				}
				dragTo(e.getX() - boardX, e.getY() - boardY);
			}
			
			return true;
		case MotionEvent.ACTION_UP:
			touching = false;
			invalidate();
			
			return true;
		}
		
		return super.onTouchEvent(e);
	}

	/**
	 * Computes pieceOffsetX, pieceOffsetY and pieceRotation for a piece
	 * in a cell between directions `entry` and `exit`, where
	 * `lineFraction` 0 to 1 goes from one to the other.
	 */
	private void setPieceTransform(int entry, int exit, float lineFraction) {
		// no exit direction: go straight through
		if (exit == -1) {
			exit = OPPOSITE_DIRECTION[entry];
		}

		// Rotates both sides so the entry lands on south; the path is then computed only for entry
		// from the bottom edge.
		int rotations = ROTATION_STEPS[entry];

		for (int i = 0; i < rotations; ++i) {
			exit = NEXT_DIRECTION[exit];
		}
		
		// Rotating back by 4 - rotations quarter turns; 0 rotations gives 360 degrees, the same as
		// none.
		pieceRotation = 90 * (4-rotations);

		// Exit north after normalizing means a straight path, from the bottom center (fraction 0)
		// to the top center (fraction 1).
		if (exit == 0) {
			pieceOffsetX = cellSize * 0.5f;
			pieceOffsetY = cellSize * (1-lineFraction);
		} else {
			// Quarter circle of radius half a cell centered on the bottom-left corner, from the
			// bottom center to the left middle; an east exit mirrors it across the vertical center
			// line.
			double angle = 90 * lineFraction;
			double angleRadians = Math.toRadians(angle);
			
			double r = cellSize/2;
			pieceOffsetX = (float) (r*Math.cos(angleRadians));
			pieceOffsetY = cellSize - (float) (r*Math.sin(angleRadians));
			
			if (exit != 3) {
				pieceRotation -= angle;
			} else {
				pieceOffsetX = cellSize - pieceOffsetX;
				pieceRotation += angle;
			}
		}

		// Undoes the normalization with counterclockwise turns; example: entry west (3 rotations)
		// at fraction 0 maps the bottom center (s/2, s) to (0, s/2), the west edge.
		switch (rotations) {
		case 0:
			break;
		case 1:
			float t = pieceOffsetX;
			pieceOffsetX = pieceOffsetY;
			pieceOffsetY = cellSize - t;
			break;
		case 2:
			pieceOffsetY = cellSize - pieceOffsetY;
			pieceOffsetX = cellSize - pieceOffsetX;
			break;
		case 3:
			t = pieceOffsetX;
			pieceOffsetX = cellSize - pieceOffsetY;
			pieceOffsetY = t;
			break;
		}
	}
	

	private void startMove(Train train, int direction, boolean atHead, boolean recordMove) {
		// Requests made during an animation are dropped, not queued.
		if (moving) {
			// only 1 animation at a time.
			return;
		}

		moveStartTime = System.currentTimeMillis();

		// Steam is placed on the curve from the end's previous heading to the new one, at 30% and
		// 70% of the way through the end cell.
		if (prefs.showSteam && !solved && !reversed) {
			float x, y;
			// This local holds the end's previous direction, not the moveDirection field set
			// below.
			int moveDirection;
			if (atHead) {
				x = train.column;
				y = train.row;
				moveDirection = train.headDirection;
			} else {
				x = train.endColumn;
				y = train.endRow;
				moveDirection = train.tailDirection;
			}
			x *= cellSize;
			y *= cellSize;
			
			int startDirection = ENTRY_DIRECTION[moveDirection];
			int endDirection = START_DIRECTION[direction];
			
			// first steam cloud
			{
				setPieceTransform(startDirection, endDirection, 0.3f);
				float ex = x + pieceOffsetX + boardX;
				float ey = y + pieceOffsetY + boardY;
				AnimatedBitmap cloud = new AnimatedBitmap(steamBitmap, moveStartTime, 2000);
				cloud.setTranslation(ex, ey, ex, ey);
				cloud.fadeOut();
				cloud.setScale(0.3f, 1.6f);
				effects.add(cloud);
			}
			
			// second steam cloud, slightly later
			{
				setPieceTransform(startDirection, endDirection, 0.7f);
				float ex = x + pieceOffsetX + boardX;
				float ey = y + pieceOffsetY + boardY;
				AnimatedBitmap cloud = new AnimatedBitmap(steamBitmap, moveStartTime + 125, 2000);
				cloud.setTranslation(ex, ey, ex, ey);
				cloud.fadeOut();
				cloud.setScale(0.2f, 1.3f);
				effects.add(cloud);
			}
		}
		
		moving=true;
		this.recordMove = recordMove;
		movingTrain = train;
		// Set at the start so that drawTrain's point ahead of the head (or past the tail) is the
		// target cell during the animation.
		if (atHead) {
			movingTrain.headDirection = direction;
		} else {
			movingTrain.tailDirection = direction;
		}
		
		moveDirection = direction;
		movingForward = atHead;
	
		invalidate();
	}

	private void dragTo(float x, float y) {
		// Input is ignored while a crash reverses or after a solve.
		if (selectedTrain == null || backtracking || solved) {
			return;
		}
		
		float dx = x - touchDownX;
		float dy = y - touchDownY;
		float dd = dx*dx+dy*dy;
		
		// The finger must travel more than about 0.55 cells (squared 0.3) before a step counts.
		if (dd < cellSize*cellSize*0.3f) {
			return;
		}
				
		int c = (int)(x/cellSize);
		int r = (int)(y/cellSize);
		int ch = (int)(touchDownX/cellSize);
		int rh = (int)(touchDownY/cellSize);
		
		// clamp
		c = Math.max(0, Math.min(board.width-1, c));
		// Rows may reach exitRow, so a drag can point into the station row.
		r = Math.max(0, Math.min(board.exitRow, r));
		
		if (r == rh && c == ch) {
			// still in the same square.
			return;
		}
		
		// ignore diagonals
		if (rh != r && ch != c) {
			// A diagonal cell change keeps only the dominant axis, so each queued entry is a
			// single orthogonal step.
			if (Math.abs(dx) > Math.abs(dy)) {
				r = rh;
			} else {
				c = ch;
			}
		} 
		
		// move this direction (0 east, 1 west, 2 north, 3 south)
		int moveDirection;
		
		if (r > rh) {
			moveDirection = 3;
		} else if (r < rh) {
			moveDirection = 2;
		} else if (c > ch) {
			moveDirection = 0;
		} else {
			moveDirection = 1;
		}
		
		pendingMoves[pendingMoveCount++] = moveDirection;
		// The next step is measured from here, so a long drag queues one step per cell crossed.
		touchDownX = x;
		touchDownY = y;
		
		// During an animation the step stays queued, and onDraw drains it when the animation ends.
		if (!moving) {
			processMoveQueue();
		}
	}

	private void processMoveQueue() {
		if (selectedTrain == null || pendingMoveCount == 0) {
			return;
		}

		if (moving) {
			return;
		}

		// Takes the oldest step and shifts the rest down.
		int moveDirection = pendingMoves[0];
		
		for (int i = 1; i < pendingMoveCount; ++i) {
			pendingMoves[i-1] = pendingMoves[i];
		}
		pendingMoveCount--;

		// check if this is opposite direction
		boolean isValidMove = false;
		// A step opposite the end's current heading would fold the train back onto itself.
		if (grabbedFront) {
			if (moveDirection != Directions.opposite[selectedTrain.headDirection]) {
				isValidMove = true;
			}
		} else {
			if (moveDirection != Directions.opposite[selectedTrain.tailDirection]) {
				isValidMove = true;
			}
		}
		
		// check if move is valid in the board
		if (isValidMove) {
			// Whether this is the first train is passed to canMove, since that train alone can
			// solve the level.
			boolean isTrain1 = selectedTrain == trains.get(0);
			if (grabbedFront) {
				isValidMove = board.canMove(selectedTrain.row, selectedTrain.column, selectedTrain.headDirection, moveDirection, isTrain1);
			} else {
				isValidMove = board.canMove(selectedTrain.endRow, selectedTrain.endColumn, selectedTrain.tailDirection, moveDirection, isTrain1);				
			}			
		}

		// where would the grabbed end be?
		int r, c;
		
		if (grabbedFront) {
			r = selectedTrain.row + Directions.rowOffsets[moveDirection];
			c = selectedTrain.column + Directions.columnOffsets[moveDirection];
		} else {
			r = selectedTrain.endRow + Directions.rowOffsets[moveDirection];
			c = selectedTrain.endColumn + Directions.columnOffsets[moveDirection];			
		}

		// An invalid step ends the drag: queued steps are dropped, and touching = false makes
		// later move events do nothing until the next touch down.
		if (!isValidMove) {
			// wrong move... stopping
			touching = false;
			pendingMoveCount = 0;
			return;
		}
			
		backtracking = false;
		
		// who is already there?
		int occupantIndex = occupancy[c][r];

		if (occupantIndex != -1) {
			Train collider = trains.get(occupantIndex);
			// Entering the train's own other end is allowed; any other held cell starts a crash
			// that is reversed after it animates.
			if (collider == selectedTrain) {
				if (grabbedFront) {
					if (c != selectedTrain.endColumn || r != selectedTrain.endRow) {
						backtracking = true;
					}						
				} else {
					if (c != selectedTrain.column || r != selectedTrain.row) {
						backtracking = true;
					}
				}
			} else {
				backtracking = true;

				if (prefs.soundOn) {
					soundPool.play(crashSoundId, 0.7f, 0.7f, 2, 0, 1);
				}
			}
		}

		// Crash steps are animated and recorded too; onDraw removes the record once the reverse
		// begins.
		startMove(selectedTrain, moveDirection, grabbedFront, true);

		if (backtracking) {
			pendingMoveCount = 0;

			// Two 180 ms sprites play back to back, starting 90 ms from now: the first grows while
			// turning 0 to 80 degrees, and the second shrinks while turning 80 to 160.
			long startTime = System.currentTimeMillis() + 90;
			float x = boardX + dragAnchorX + Directions.columnOffsets[moveDirection] * cellSize;
			float y = boardY + dragAnchorY + Directions.rowOffsets[moveDirection] * cellSize;

			AnimatedBitmap effect = new AnimatedBitmap(crashBitmap, startTime, 180);
			effect.setTranslation(x, y, x, y);
			effect.setRotation(0, 80);
			effect.setScale(0.2f, 1.3f);
			effects.add(effect);

			AnimatedBitmap effect2 = new AnimatedBitmap(crashBitmap, startTime + 180, 180);
			effect2.setTranslation(x, y, x, y);
			effect2.setRotation(80, 160);
			effect2.setScale(1.3f, 0.2f);
			effects.add(effect2);

			// Computed the same way as undoDirection in onDraw, so the reverse step returns the
			// train to where it was.
			pendingDirection = grabbedFront ? selectedTrain.directions[selectedTrain.directions.length-1] : Directions.opposite[selectedTrain.directions[0]];
		} else {
			// The highlight follows the grabbed end into its new cell.
			dragAnchorX += Directions.columnOffsets[moveDirection] * cellSize;
			dragAnchorY += Directions.rowOffsets[moveDirection] * cellSize;
		}
	}

	private void rebuildOccupancy() {
		// clear board
		for (int c = 0; c < board.width; ++c) {
			for (int r = 0; r <= board.exitRow; ++r) {
				occupancy[c][r] = -1;
			}
		}
		
		// trains
		for (int i = 0; i < trains.size(); ++i) {
			Train train = trains.get(i);
			int c = train.column;
			int r = train.row;

			// Cells outside the grid are skipped instead of indexing past the array.
			if (c >= 0 && r >= 0 && c < occupancy.length && r < occupancy[0].length) {
				occupancy[c][r] = i;
			}
			
			for (int s = 0; s < train.directions.length; ++s) {
				c += Directions.columnOffsets[train.directions[s]];
				r += Directions.rowOffsets[train.directions[s]];
				
				if (c >= 0 && r >= 0 && c < occupancy.length && r < occupancy[0].length) {
					occupancy[c][r] = i;
				}
			}
		}
	}
	

	/**
	 * Ignored during an animation; it pops the last record and moves the opposite end back without
	 * recording that step.
	 */
	public final void undoMove() {
		if (moveHistory.isEmpty() || moving) {
			return;
		}
		
		LevelState state = moveHistory.remove(moveHistory.size()-1);
		
		Train t = trains.get(state.trainIndex);
		
		startMove(t, state.undoDirection, !state.atHead, false);
	}


	/**
	 * Four integers per move in one comma list: trainIndex, atHead as 1 or 0, direction and
	 * undoDirection. For example, two moves give "0,1,3,2,1,0,2,0".
	 */
	public final String serializeMoves() {
		// An empty history gives an empty string, which restoreMoves reads as no moves.
		if (moveHistory.isEmpty()) {
			return "";
		}
		
		StringBuilder s = new StringBuilder();
		
        for (int i = 0; i < moveHistory.size(); ++i) {
        	LevelState m = moveHistory.get(i);
        	if (s.length() > 0) {
        		s.append(',');
        	}
        	s.append(m.trainIndex).append(',');
        	s.append(m.atHead?1:0).append(',');
        	s.append(m.direction).append(',');
        	s.append(m.undoDirection);
        }
        return s.toString();

	}
	
	/**
	 * Applies the moves at once, without animation, to the trains' current positions, so it
	 * expects the trains as setLevel left them and the format that serializeMoves writes.
	 */
	public final void restoreMoves(String moves) {
		moveHistory.clear();
		if (moves != null && moves.length() > 0) {
			String[] parts = moves.split("\\,");
			for (int i = 0; i < parts.length; i+=4) {
				LevelState state = new LevelState();
				state.trainIndex = Integer.parseInt(parts[i]);
				state.atHead = "1".equals(parts[i+1]);
				state.direction = Integer.parseInt(parts[i+2]);
				state.undoDirection = Integer.parseInt(parts[i+3]);
				moveHistory.add(state);

				Train train = trains.get(state.trainIndex);
				if (state.atHead) {
					train.pushHead(state.direction);
				} else {
					train.pushTail(state.direction);
				}
			}
		}
		rebuildOccupancy();

		setDistance(moveHistory.size());
	}


	/**
	 * getWidth() is 0 before layout, which is why onSizeChanged calls this again; the text is
	 * right-aligned one padding from the right edge.
	 */
	private void setDistance(int distance) {
		this.distance = distance;
		distanceText = distanceFormat.format(distance);
		
		textPaint.getTextBounds(distanceText, 0, distanceText.length(), textBounds);
		distanceX = getWidth() - textBounds.width() - textPadding;
	}
}
