/*
 * Abstract base type joining the task fragment with the task callback interface.
 */
package app.base;

import app.common.BaseTaskFragment;
import app.common.TaskCallback;

public abstract class AbstractTaskBase extends BaseTaskFragment implements TaskCallback {}
