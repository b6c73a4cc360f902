package com.peldeno.recyclerviewslideitem;

public final class R {

	private R() {}
	
	public static final class attr {
		private attr() {}

		public static final int layoutManager = 2130968892;

		public static final int reverseLayout = 2130969016;

		public static final int spanCount = 2130969044;

		public static final int stackFromEnd = 2130969052;
	}

	public static final class dimen {
		private dimen() {}

		public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166019;
	}

	public static final class id {
		private id() {}

		public static final int imageViewLeft = 2131362348;

		public static final int imageViewRight = 2131362349;

		public static final int item_touch_helper_previous_elevation = 2131362364;
		public static final int textViewDescription = 2131362884;
		public static final int undoButton = 2131363069;
		public static final int undoDescription = 2131363070;
	}

	public static final class layout {
		private layout() {}

		public static final int item_swipe = 2131558560;

		public static final int item_swipe_info = 2131558561;

		public static final int item_swipe_undo = 2131558562;

	}

	public static final class string {
		private string() {}

		public static final int action_undo = 2131821314;

	}

	public static final class style {
		private style() {}
		public static final int UndoButtonStyle = 2131886471;
	}

	public static final class styleable {
		private styleable() {}

		public static final int[] RecyclerView = { 16842948, 16842993,
				2130968824, 2130968825, 2130968826, 2130968827, 2130968828,
				2130968892, 2130969016, 2130969044, 2130969052 };

		public static final int RecyclerView_android_descendantFocusability = 1;

		public static final int RecyclerView_android_orientation = 0;

		public static final int RecyclerView_fastScrollEnabled = 2;

		public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;

		public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;

		public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;

		public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;

		public static final int RecyclerView_layoutManager = 7;

		public static final int RecyclerView_reverseLayout = 8;

		public static final int RecyclerView_spanCount = 9;

		public static final int RecyclerView_stackFromEnd = 10;
	}
}
