package info.bralenor.files.utils.geo;

class EmptyStubAlt {
	
	
}
