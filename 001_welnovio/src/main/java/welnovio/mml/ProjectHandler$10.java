package welnovio.mml;

import javax.swing.Icon;
import javax.swing.JButton;

	class ProjectHandler$10 extends JButton {
		private final ProjectHandler handler;

		ProjectHandler$10(ProjectHandler handler, Icon icon) {
			super(icon);
			this.handler = handler;
		}

		/**
		 * The fixed 0.5 keeps this button vertically centred when laid out beside other
		 * components.
		 */
		public float getAlignmentY() {
			return 0.5F;
		}
	}
