package triggerexceptions

/** A campaign module was used before it registered for campaign evaluation. */
class ModuleNotFoundException : Exception()
